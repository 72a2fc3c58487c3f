<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>机构管理</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | 机构管理</p>
<h3>机构树</h3>
<select id="treeUrl">
	<option value="/system/organization/org/list">本机构及下级机构</option>
	<option value="/system/organization/org/all">机构与部门</option>
	<option value="/system/organization/org/list/{id}">以选中机构为根</option>
	<option value="/system/organization/org/asyncOrganizationTree?orgId={id}">选中机构的下一级</option>
	<option value="/system/organization/org/getSameLevelOrganizations">同级机构</option>
	<option value="/system/organization/org/orgUserList">人员选择树</option>
	<option value="/system/organization/org/orgMemberList">人员与用户组</option>
</select>
<table class="grid" id="tree" data-url="/system/organization/org/list" data-cols="text:名称,id:编号"></table>
<p>选中机构：<b id="selName">${kmeb_org_token.name}</b></p>

<h3>下级机构</h3>
<form id="filter" onsubmit="loadGrid(document.getElementById('children'), 0); return false">名称 <input name="name"> <button>查询</button></form>
<table class="grid" id="children" data-url="/system/organization/org/children/${kmeb_org_token.id}" data-form="filter" data-edit="edit"
	data-cols="name:名称,fullName:全称,code:编码,orgId:所属机构,orderby:排序"></table>
<form class="ajax" action="/system/organization/org/delete/batch" onsubmit="this.ids.value = checkedIds('children')">
	<input type="hidden" name="ids"><button>删除勾选的机构</button></form>

<h3>新增下级机构</h3>
<form class="ajax" action="/system/organization/org/save">
	上级 <input name="parentId" id="addParent" value="${kmeb_org_token.id}" readonly> 名称 <input name="name"> 全称 <input name="fullName">
	排序 <input name="orderby" size="4"> <button>新增</button></form>

<h3>修改机构（点选下级机构一行）</h3>
<form class="ajax" id="edit" action="/system/organization/org/save">
	编号 <input name="id" readonly> 名称 <input name="name"> 全称 <input name="fullName"> 上级 <input name="parentId">
	排序 <input name="orderby" size="4"> 单位属性 <input name="unitRoperties">
	<button onclick="this.form.action='/system/organization/org/save'">保存</button>
	<button onclick="this.form.action='/system/organization/org/delete'">删除</button></form>

<h3>机构编码</h3>
<form class="ajax" action="/system/util/batchUpdateOrganization"><button>重新生成全部机构编码</button></form>
<script>
var sel = '${kmeb_org_token.id}';
document.addEventListener('click', function (ev) {
	var tr = ev.target.closest('#tree tr[data-i]');
	if (!tr) return;
	var node = document.getElementById('tree')._rows[tr.dataset.i][0], c = document.getElementById('children');
	sel = node.id;
	document.getElementById('selName').textContent = node.text;
	document.getElementById('addParent').value = sel;
	c.dataset.url = '/system/organization/org/children/' + encodeURIComponent(sel);
	loadGrid(c, 0);
});
document.getElementById('treeUrl').onchange = function () {
	var t = document.getElementById('tree');
	t.dataset.url = this.value.replace('{id}', encodeURIComponent(sel));
	loadGrid(t, 0);
};
</script>
</body></html>
