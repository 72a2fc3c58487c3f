<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>忘记密码</title></head>
<body>
<#-- relative addresses: the page serves /auth/ and /phone/auth/ alike -->
<h1>忘记密码</h1>
<p style="color:red">${msg}</p>
<form method="post" action="sendMsgCode.do">
	<p>手机号码 <input name="phone" id="phone" value="${phone?html}"> <button type="button" onclick="getCode()">获取验证码</button> <span id="codeMsg"></span></p>
	<p>短信验证码 <input name="code" size="6"></p>
	<p><button type="submit">下一步</button> <a href="login">返回登录</a></p>
</form>
<script>
function getCode() {
	fetch('getMsgCode.do?phone=' + encodeURIComponent(document.getElementById('phone').value))
		.then(function (r) { return r.text(); }).then(function (t) { document.getElementById('codeMsg').textContent = t; });
}
</script>
</body></html>
