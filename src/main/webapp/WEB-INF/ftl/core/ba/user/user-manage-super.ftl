<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>超级用户</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | 超级用户（启用的不超过4个，不少于2个；以手机号登录）</p>
<form id="filter" onsubmit="loadGrid(document.getElementById('users'), 0); return false">登录名 <input name="userName"> <button>查询</button></form>
<table class="grid" id="users" data-url="/system/user/super/list" data-form="filter" data-edit="edit"
	data-cols="realName:姓名,userName:登录名,phone:手机,email:邮箱,isActive:启用,createTime:创建时间"></table>
<form class="ajax" action="/system/user/super/delete/batch" onsubmit="this.ids.value = checkedIds('users')">
	<input type="hidden" name="ids"><button>删除勾选的用户</button></form>
<h3>新增 / 修改（点选一行修改，清空后新增）</h3>
<form class="ajax" id="edit" action="/system/user/super/save">
	编号 <input name="id" readonly> 姓名 <input name="realName"> 登录名 <input name="userName"> 手机 <input name="phone"> 邮箱 <input name="email">
	<button>保存</button> <button type="reset">清空</button></form>
<h3>选中的用户</h3>
<form class="ajax" id="act" action="/system/user/super/start">
	编号 <input name="id" readonly> 手机 <input name="phone" readonly>
	<button onclick="this.form.action='/system/user/super/start'">启用</button>
	<button onclick="this.form.action='/system/user/super/close'">停用</button>
	<button onclick="this.form.action='/system/user/super/resetPassword'">重置密码</button>
	<button onclick="this.form.action='/system/user/super/delete'">删除</button></form>
<script>
document.addEventListener('click', function (ev) {
	var tr = ev.target.closest('#users tr[data-i]');
	if (!tr) return;
	var user = document.getElementById('users')._rows[tr.dataset.i][0], f = document.getElementById('act');
	f.elements['id'].value = user.id;
	f.elements['phone'].value = user.phone || '';
});
</script>
</body></html>
