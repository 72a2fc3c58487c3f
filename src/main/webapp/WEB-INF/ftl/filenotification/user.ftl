<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>我的通知</title></head>
<body>
<h1>我的通知</h1>
<ul>
<#list notifications as n>
	<li><a href="/system/notification/content?id=${n.id}">${n.title}</a> ${(n.publishDate?string('yyyy-MM-dd'))!}
	<#list n.fileList! as f><#if f??> <a href="/file/download/${f.id}">${f.fileName}</a></#if></#list>
	<#if n.openOnce == "1"><script>fetch('/system/notification/checkOpenOnce?id=${n.id}').then(function (r) { return r.json(); })
		.then(function (first) { if (first) alert('${n.title?js_string}'); });</script></#if>
	</li>
<#else>
	<li>没有通知</li>
</#list>
</ul>
<p><a href="/system/index.html">返回首页</a></p>
</body></html>
