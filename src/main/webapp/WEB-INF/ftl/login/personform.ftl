<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>个人表单</title></head>
<body>
<h1>个人表单</h1>
<p>user：${user}</p>
<p><a href="person">个人</a></p>
</body></html>
