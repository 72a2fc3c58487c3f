<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>个人资料</title></head>
<body>
<#-- relative addresses: the page serves /system/user/ and /phone/user/ alike -->
<h1>个人资料</h1>
<form class="ajax" method="post" action="baseMsgUpdate.do" id="baseMsg">
	<input type="hidden" name="id" value="${currentUser.id}">
	<p>用户名 ${currentUser.userName}</p>
	<p>姓名 <input name="realName" value="${currentUser.realName}"></p>
	<p>手机 <input name="phone" value="${currentUser.phone}"></p>
	<p>邮箱 <input name="email" value="${currentUser.email}"></p>
	<p>短信验证码 <input name="prevCode" size="6"> <button type="button" onclick="getCode()">获取验证码</button> <span id="codeMsg"></span></p>
	<p><button type="submit">保存</button></p>
</form>
<h2>修改密码</h2>
<form class="ajax" method="post" action="../../auth/updatePsw">
	<p>原密码 <input type="password" name="oldPsw"></p>
	<p>新密码 <input type="password" name="newPsw"> （数字和字母，至少6位）</p>
	<p>确认密码 <input type="password" name="rePsw"></p>
	<p><button type="submit">修改</button></p>
</form>
<script src="/static/list.js"></script>
<script>
function getCode() {
	var f = document.getElementById('baseMsg');
	fetch('baseMsgUpdate/getMsgCode.do?id=' + encodeURIComponent(f.elements.id.value) + '&phone=' + encodeURIComponent(f.elements.phone.value))
		.then(function (r) { return r.text(); }).then(function (t) { document.getElementById('codeMsg').textContent = t; });
}
</script>
</body></html>
