<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票记录</title></head>
<body>
<h1>投票记录</h1>
<p><a href="/system/voteBack/vote.do">投票管理</a></p>
<#assign voteNames = {}>
<#list votes as v><#assign voteNames = voteNames + {v.id: v.name}></#list>
<table border="1">
<tr><th>投票</th><th>选项（单选）</th><th>地址</th><th>时间</th><th></th></tr>
<#list voteHistorys as h>
<tr><td>${voteNames[h.voteId]!h.voteId}</td><td>${h.voteOptionId}</td><td>${h.voteIp}</td><td>${(h.voteTime?datetime)!}</td>
<td><form method="post" action="/system/voteBack/voteHistory/delet.do"><input type="hidden" name="id" value="${h.id}"><button type="submit">删除</button></form></td></tr>
</#list>
</table>
</body></html>
