<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>设置新密码</title></head>
<body>
<h1>设置新密码</h1>
<form class="ajax" method="post" action="/phone/auth/verifyocde/fixedPwd">
	<p>新密码 <input type="password" name="password"> （数字和字母，至少6位）</p>
	<p><button type="submit">确定</button></p>
</form>
<p><a href="/phone/auth/login">返回登录</a></p>
<script src="/static/list.js"></script>
</body></html>
