<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>参加考试</title></head>
<body>
<p><a href="/system/index.html">首页</a></p>
<h1>可参加的考试</h1>
<table border="1">
<tr><th>名称</th><th>限时(分钟)</th><th>开始</th><th>结束</th><th>说明</th></tr>
<#list baExamSubjectlist as s>
<tr><td><a href="/system/exampartake/partakexam?sid=${s.id}">${s.title}</a></td><td>${s.limitTime}</td>
<td><#if s.startDate??>${s.startDate?datetime}</#if></td><td><#if s.endDate??>${s.endDate?datetime}</#if></td><td>${s.description}</td></tr>
<#else>
<tr><td colspan="5">现在没有可参加的考试</td></tr>
</#list>
</table>
</body></html>
