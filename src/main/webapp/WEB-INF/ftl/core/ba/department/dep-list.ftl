<#assign treeUrl = treeUrl!"/system/department/dep/list" title = title!"部门管理">
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${title}</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | ${title}</p>
<h3>组织树</h3>
<select id="treeUrl">
	<option value="${treeUrl}">本机构的部门</option>
	<option value="/system/department/dep/list/{id}">以选中机构为根的机构树</option>
	<option value="/system/department/dep/listForUserManage">人员管理用的部门树</option>
</select>
<table class="grid" id="tree" data-url="${treeUrl}" data-cols="text:名称,id:编号"></table>
<p>选中：<b id="selName">${kmeb_org_token.name}</b></p>

<h3>下级部门</h3>
<form id="filter" onsubmit="loadGrid(document.getElementById('children'), 0); return false">名称 <input name="name"> <button>查询</button></form>
<table class="grid" id="children" data-url="/system/department/dep/children/${kmeb_org_token.id}" data-form="filter" data-edit="edit"
	data-cols="name:名称,fullName:全称,code:编码,orgId:所属机构,orderby:排序"></table>
<form class="ajax" action="/system/department/dep/delete/batch" onsubmit="this.ids.value = checkedIds('children')">
	<input type="hidden" name="ids"><button>删除勾选的部门</button></form>

<h3>新增下级</h3>
<form class="ajax" action="/system/department/dep/save">
	上级 <input name="parentId" id="addParent" value="${kmeb_org_token.id}" readonly> 名称 <input name="name"> 全称 <input name="fullName">
	类型 <select name="type"><option value="2">部门</option><option value="1">机构</option></select> 排序 <input name="orderby" size="4"> <button>新增</button></form>

<h3>修改（点选树节点或下级部门一行）</h3>
<form class="ajax" id="edit" action="/system/department/dep/save">
	编号 <input name="id" readonly> 名称 <input name="name"> 全称 <input name="fullName"> 上级 <input name="parentId">
	类型 <select name="type"><option value="2">部门</option><option value="1">机构</option></select> 排序 <input name="orderby" size="4">
	单位属性 <input name="unitRoperties">
	<button onclick="this.form.action='/system/department/dep/save'">保存</button>
	<button onclick="this.form.action='/system/department/dep/delete'">删除</button></form>
<script>
var sel = '${kmeb_org_token.id}';
document.addEventListener('click', function (ev) {
	var tr = ev.target.closest('#tree tr[data-i]');
	if (!tr) return;
	var node = document.getElementById('tree')._rows[tr.dataset.i][0], c = document.getElementById('children');
	sel = node.id;
	document.getElementById('selName').textContent = node.text;
	document.getElementById('addParent').value = sel;
	c.dataset.url = '/system/department/dep/children/' + encodeURIComponent(sel);
	loadGrid(c, 0);
	fetch('/system/department/dep/' + encodeURIComponent(sel)).then(function (r) { return r.json(); }).then(function (dep) {
		Array.prototype.forEach.call(document.getElementById('edit').elements, function (el) {
			if (el.name) el.value = dep[el.name] == null ? '' : dep[el.name];
		});
	});
});
document.getElementById('treeUrl').onchange = function () {
	var t = document.getElementById('tree');
	t.dataset.url = this.value.replace('{id}', encodeURIComponent(sel));
	loadGrid(t, 0);
};
</script>
</body></html>
