<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>部门人员</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | 部门人员 | <a href="/system/user">全部用户</a></p>
<h3>部门（点选）</h3>
<table class="grid" id="tree" data-url="/system/department/dep/listForUserManage" data-cols="text:名称,id:编号"></table>
<h3>人员 <span id="deptName"></span></h3>
<form id="filter" onsubmit="loadGrid(document.getElementById('users'), 0); return false">
	<input type="hidden" name="deptId" class="dept"> 登录名 <input name="userName"> 姓名 <input name="realName"> <button>查询</button></form>
<table class="grid" id="users" data-url="/system/user/manage/userListByDeptId" data-form="filter" data-edit="edit"
	data-cols="userName:登录名,realName:姓名,phone:手机,email:邮箱,isActive:启用,orderby:排序"></table>

<h3>新增 / 修改人员（点选一行修改，清空后新增到选中部门）</h3>
<form class="ajax" id="edit" action="/system/user/manage/save">
	编号 <input name="id" class="uid" readonly> 登录名 <input name="userName"> 姓名 <input name="realName"> 手机 <input name="phone">
	邮箱 <input name="email"> 部门 <input name="deptId" class="dept"> 排序 <input name="orderby" size="4">
	状态 <select name="isActive"><option value="1">启用</option><option value="0">停用</option></select><br>
	<button onclick="this.form.action='/system/user/manage/save'">保存</button>
	<button onclick="this.form.action='/system/user/manage/delete'">删除</button>
	<button onclick="this.form.action='/system/user/manage/resetPassword'">重置密码</button>
	<button type="reset">清空</button>
	<a href="#" onclick="this.href='/system/userrole?userId=' + encodeURIComponent(document.querySelector('#edit [name=id]').value)">分配角色</a></form>
<form class="ajax" action="/system/user/manage/active">
	<input type="hidden" name="id" class="uid"> <input type="hidden" name="realName" class="uname"> 状态 <select name="isActive"><option value="1">启用</option><option value="0">停用</option></select>
	<button>设为所选状态</button></form>
<form class="ajax" action="/system/user/manage/setPassword">
	<input type="hidden" name="id" class="uid"> 新密码 <input name="password" type="password"> <button>设置选中人员的密码</button></form>
<script>
document.addEventListener('click', function (ev) {
	var tr = ev.target.closest('tr[data-i]');
	if (!tr) return;
	var t = tr.closest('table'), row = t._rows[tr.dataset.i][0];
	if (t.id === 'tree') {
		document.querySelectorAll('.dept').forEach(function (e) { e.value = e.defaultValue = row.id; });
		document.getElementById('deptName').textContent = row.text;
		loadGrid(document.getElementById('users'), 0);
	} else {
		document.querySelectorAll('.uid').forEach(function (e) { e.value = row.id; });
		document.querySelectorAll('.uname').forEach(function (e) { e.value = row.realName; });
	}
});
</script>
</body></html>
