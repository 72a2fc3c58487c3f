<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>设置新密码</title></head>
<body>
<#-- relative address: the page serves /auth/ and /phone/auth/ alike -->
<h1>设置新密码</h1>
<p style="color:red">${msg}</p>
<form method="post" action="updatePasswordByMsgCode.do">
	<p>新密码 <input type="password" name="newPassword"> （数字和字母，至少6位）</p>
	<p>确认密码 <input type="password" name="rePassword"></p>
	<p><button type="submit">确定</button></p>
</form>
</body></html>
