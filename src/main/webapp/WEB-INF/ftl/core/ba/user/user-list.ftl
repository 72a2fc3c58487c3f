<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>全部用户</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | 全部用户 | <a href="/system/user/manage">按部门管理</a></p>
<form id="filter" onsubmit="loadGrid(document.getElementById('users'), 0); return false">登录名 <input name="userName"> <button>查询</button></form>
<table class="grid" id="users" data-url="/system/user/userList" data-form="filter" data-edit="edit"
	data-cols="userName:登录名,realName:姓名,phone:手机,email:邮箱,deptId:部门,userType:类型,isActive:启用"></table>
<p>所属组织：<b id="orgPath"></b></p>
<h3>新增 / 修改用户（点选一行修改，清空后新增）</h3>
<form class="ajax" id="edit" action="/system/user/save">
	编号 <input name="id" readonly> 登录名 <input name="userName"> 姓名 <input name="realName"> 手机 <input name="phone">
	邮箱 <input name="email"> 部门编号 <input name="deptId"> 排序 <input name="orderby" size="4">
	状态 <select name="isActive"><option value="1">启用</option><option value="0">停用</option></select>
	<button onclick="this.form.action='/system/user/save'">保存</button>
	<button onclick="this.form.action='/system/user/delete'">删除</button> <button type="reset">清空</button></form>
<script>
document.addEventListener('click', function (ev) {
	var tr = ev.target.closest('#users tr[data-i]');
	if (!tr) return;
	var user = document.getElementById('users')._rows[tr.dataset.i][0];
	fetch('/system/user/getAllOrganizationNameByUserId?userId=' + encodeURIComponent(user.id)).then(function (r) { return r.json(); })
		.then(function (j) { document.getElementById('orgPath').textContent = j.data; });
});
</script>
</body></html>
