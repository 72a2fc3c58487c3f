<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>个人</title></head>
<body>
<h1>个人</h1>
<p>user：${user}</p>
<p><a href="personform">个人表单</a></p>
</body></html>
