<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>修改初始密码</title></head>
<body>
<h1>修改初始密码</h1>
<p>您的密码还是初始密码，请先修改。验证码以短信发到您的手机。</p>
<form class="ajax" method="post" action="/system/user/highpwd/fixedPwd">
	<p>短信验证码 <input name="verifycode" size="6">
		<button type="button" onclick="fetch('/system/user/highpwd/getSmsCode').then(function () { document.getElementById('sent').textContent = '已发送'; })">获取验证码</button>
		<span id="sent"></span></p>
	<p>新密码 <input type="password" name="password"> （数字和字母，至少6位）</p>
	<p><button type="submit">确定</button></p>
</form>
<p><a href="/system/index.html">进入首页</a></p>
<script src="/static/list.js"></script>
</body></html>
