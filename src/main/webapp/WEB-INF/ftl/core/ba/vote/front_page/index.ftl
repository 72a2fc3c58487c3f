<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票</title></head>
<body>
<h1>正在进行的投票</h1>
<ul>
<#list votes as v>
	<li><a href="/ba/vote/detail?id=${v.id}">${v.name}</a>（截止 ${(v.endTime?datetime)!}）</li>
<#else>
	<li>现在没有进行中的投票。</li>
</#list>
</ul>
</body></html>
