<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>菜单权限</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/menu">菜单管理</a></p>
<h1>菜单权限</h1>
<p>点击角色、用户或部门所在的行，再载入并勾选它的菜单。</p>
<form id="roleForm" onsubmit="event.preventDefault(); loadTree('Role', 'roleId', this.elements.id.value)">
	角色ID <input name="id" readonly> <button>载入角色权限</button>
</form>
<table class="grid" data-url="/system/role/rolelist" data-edit="roleForm" data-cols="name:角色,description:说明"></table>
<form id="userForm" onsubmit="event.preventDefault(); loadTree('User', 'userId', this.elements.id.value)">
	用户ID <input name="id" readonly> <button>载入用户权限</button>
</form>
<table class="grid" data-url="/system/user/userList" data-edit="userForm" data-cols="userName:用户名,realName:姓名"></table>
<form id="depForm" onsubmit="event.preventDefault(); loadTree('Dep', 'depId', this.elements.id.value)">
	部门ID <input name="id" readonly> <button>载入部门权限</button>
</form>
<table class="grid" data-url="/system/department/dep/list" data-edit="depForm" data-cols="text:部门"></table>
<h2 id="treeTitle">菜单</h2>
<div id="tree"></div>
<#if rolePrevilege("grant-edit") == "true">
<button type="button" onclick="saveTree()">保存权限</button>
</#if>
<span id="result"></span>
<script>
var target = null;
function treeNode(n) {
	var li = document.createElement('li'), label = document.createElement('label'), box = document.createElement('input');
	box.type = 'checkbox';
	box.value = n.id;
	box.checked = n.checked;
	label.appendChild(box);
	label.appendChild(document.createTextNode(' ' + n.text));
	li.appendChild(label);
	if (n.children.length) li.appendChild(treeList(n.children));
	return li;
}
function treeList(nodes) {
	var ul = document.createElement('ul');
	nodes.forEach(function (n) { ul.appendChild(treeNode(n)); });
	return ul;
}
function loadTree(kind, param, id) {
	if (!id) return;
	target = { kind: kind, param: param, id: id };
	document.getElementById('treeTitle').textContent = '菜单（' + param + '=' + id + '）';
	fetch('/system/menu/get' + kind + 'MenuTree?' + param + '=' + encodeURIComponent(id), { headers: { 'X-Requested-With': 'XMLHttpRequest' } })
		.then(function (r) { return r.json(); }).then(function (root) {
			var tree = document.getElementById('tree');
			tree.innerHTML = '';
			tree.appendChild(treeList(root.children));
		});
}
function saveTree() {
	if (!target) return;
	var body = new URLSearchParams();
	body.set(target.param, target.id);
	body.set('menuIds', Array.prototype.map.call(document.querySelectorAll('#tree input:checked'), function (c) { return c.value; }).join(','));
	fetch('/system/menu/update' + target.kind + 'Menus', { method: 'POST', body: body, headers: { 'X-Requested-With': 'XMLHttpRequest' } })
		.then(function (r) { return r.text(); }).then(function (text) { document.getElementById('result').textContent = text; });
}
</script>
</body></html>
