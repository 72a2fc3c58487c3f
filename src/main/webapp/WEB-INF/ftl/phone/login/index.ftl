<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>登录</title></head>
<body>
<h1>登录</h1>
<form id="login" method="post" action="/phone/auth/doLogin">
	<p>用户名 <input name="userName"></p>
	<p>密码 <input type="password" name="password"></p>
	<p>推送token <input name="token"> 设备 <select name="deviceType"><option value="android"<#if android == "true"> selected</#if>>android</option><option value="ios"<#if ios == "true"> selected</#if>>ios</option></select></p>
	<p><button type="submit">登录</button> <span id="msg" style="color:red"></span></p>
</form>
<p><a href="/phone/auth/findpwd">找回密码</a> | <a href="/phone/auth/forgetPassword.html">短信修改密码</a></p>
<script>
document.getElementById('login').addEventListener('submit', function (ev) {
	ev.preventDefault();
	fetch(this.action, { method: 'POST', body: new URLSearchParams(new FormData(this)) }).then(function (r) { return r.json(); })
		.then(function (j) { if (j.succeed) location.href = '/phone/user/index'; else document.getElementById('msg').textContent = j.msg; });
});
</script>
</body></html>
