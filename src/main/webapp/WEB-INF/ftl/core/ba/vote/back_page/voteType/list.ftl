<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票类型</title></head>
<body>
<h1>投票类型</h1>
<p><a href="/system/voteBack/vote.do">投票管理</a></p>
<table border="1">
<tr><th>投票方式</th><th>值</th></tr>
<tr><td>单选</td><td>1</td></tr>
<tr><td>多选</td><td>2</td></tr>
</table>
<table border="1">
<tr><th>参与方式</th><th>值</th></tr>
<tr><td>匿名</td><td>0</td></tr>
<tr><td>留言</td><td>1</td></tr>
<tr><td>平台</td><td>2</td></tr>
</table>
</body></html>
