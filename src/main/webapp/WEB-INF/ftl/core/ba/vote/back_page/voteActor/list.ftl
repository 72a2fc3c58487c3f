<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票者</title></head>
<body>
<h1>投票者</h1>
<p><a href="/system/voteBack/vote.do">投票管理</a></p>
<table border="1">
<tr><th>编号</th><th>用户名</th></tr>
<#list voteActors as a>
<tr><td>${a.id}</td><td>${a.username}</td></tr>
</#list>
</table>
</body></html>
