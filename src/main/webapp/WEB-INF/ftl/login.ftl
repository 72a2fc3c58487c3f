<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>登录</h1>
<p style="color:red">${msg}</p>
<form method="post" action="/auth/doLogin">
	<p>用户名 <input name="userName" value="${(data.userName)!}"></p>
	<p>密码 <input type="password" name="password"></p>
	<p>验证码 <input name="verifycode" size="6"> <img src="/ba/verifycode" alt="验证码" onclick="this.src='/ba/verifycode?'+Date.now()"></p>
	<p><button type="submit">登录</button> <a href="/auth/forgetPassword.html">忘记密码</a></p>
</form>
</body></html>
