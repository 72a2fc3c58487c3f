<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>登录</title></head>
<body>
<p>${msg}</p>
<p><a href="${returnUrl}">返回投票</a></p>
</body></html>
