<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>首页</title></head>
<body>
<p>${user.name} | <a href="/system/user/userBaseMsg.html">个人资料</a> | <a href="/auth/logout">退出</a></p>
<#macro menu node>
	<ul>
	<#list node.children as m>
		<li><#if m.url?has_content><a href="${m.url}">${m.text}</a><#else>${m.text}</#if><#if m.children?has_content><@menu m/></#if></li>
	</#list>
	</ul>
</#macro>
<@menu menuNav/>
</body></html>
