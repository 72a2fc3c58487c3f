<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>找回密码</title></head>
<body>
<h1>找回密码</h1>
<form class="ajax" method="post" action="/phone/auth/getVerifyCode">
	<p>手机号码 <input name="phone"> <button type="submit">获取验证码</button></p>
</form>
<form id="verify" method="get" action="/phone/auth/confirmpwd">
	<p>短信验证码 <input name="code" size="6"> <button type="submit">下一步</button> <span id="msg" style="color:red"></span></p>
</form>
<script src="/static/list.js"></script>
<script>
document.getElementById('verify').addEventListener('submit', function (ev) {
	ev.preventDefault();
	var form = this;
	fetch('/phone/auth/verifySmsCode?code=' + encodeURIComponent(form.code.value)).then(function (r) { return r.json(); })
		.then(function (j) { if (j.succeed) form.submit(); else document.getElementById('msg').textContent = j.msg; });
});
</script>
</body></html>
