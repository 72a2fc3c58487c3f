<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>首页</title></head>
<body>
<h1>首页</h1>
<p>${kmeb_user_token.name}</p>
<ul>
	<li><a href="/phone/user/userBaseMsg.html">个人资料</a></li>
	<li><a href="/phone/user/onlineuserlist">在线用户</a></li>
	<li><a href="/phone/auth/person">个人</a></li>
	<li><a href="/phone/auth/logout">退出</a></li>
</ul>
<h2>修改密码</h2>
<form class="ajax" method="post" action="/phone/user/fixedPwd">
	<p>原密码 <input type="password" name="password2"></p>
	<p>新密码 <input type="password" name="password"> （数字和字母，至少6位）</p>
	<p>确认密码 <input type="password" name="passwordConfirm"></p>
	<p><button type="submit">修改</button></p>
</form>
<script src="/static/list.js"></script>
</body></html>
