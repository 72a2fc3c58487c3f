<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>角色用户</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | 角色用户 | <a href="/system/role">角色管理</a></p>
<h3>角色（点选看其用户）</h3>
<table class="grid" id="roles" data-url="/system/role/getRoleUserTree" data-cols="text:角色,id:编号"></table>
<h3>角色的用户 <span id="roleName"></span>（点选分配角色）</h3>
<table class="grid" id="users" data-url="/system/role/getRoleUserTree?id=-" data-cols="text:姓名,id:编号"></table>
<h3>用户的角色</h3>
<form class="ajax" action="/system/role/updateUserRole"
	onsubmit="this.roleids.value = Array.prototype.map.call(document.querySelectorAll('#checks input:checked'), function (c) { return c.value; }).join(',')">
	用户编号 <input name="userid" id="userid"> <button type="button" onclick="loadRoles(this.form.userid.value)">载入</button>
	<span id="checks"></span><input type="hidden" name="roleids"> <button>保存角色</button></form>
<script>
function loadRoles(userId) {
	document.getElementById('userid').value = userId;
	fetch('/system/role/userrole?userId=' + encodeURIComponent(userId)).then(function (r) { return r.json(); }).then(function (j) {
		var box = document.getElementById('checks');
		box.innerHTML = '';
		j.rows.forEach(function (role) {
			var label = document.createElement('label'), c = document.createElement('input');
			c.type = 'checkbox';
			c.value = role.id;
			c.checked = role.checked;
			label.appendChild(c);
			label.appendChild(document.createTextNode(role.name + ' '));
			box.appendChild(label);
		});
	});
}
document.addEventListener('click', function (ev) {
	var tr = ev.target.closest('tr[data-i]');
	if (!tr) return;
	var t = tr.closest('table'), row = t._rows[tr.dataset.i][0], users = document.getElementById('users');
	if (t.id === 'roles') {
		document.getElementById('roleName').textContent = row.text;
		users.dataset.url = '/system/role/getRoleUserTree?id=' + encodeURIComponent(row.id);
		loadGrid(users, 0);
	} else {
		loadRoles(row.id);
	}
});
var q = new URLSearchParams(location.search).get('userId');
if (q) loadRoles(q);
</script>
</body></html>
