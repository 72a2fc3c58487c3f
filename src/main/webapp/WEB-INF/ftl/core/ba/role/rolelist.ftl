<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>角色管理</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | 角色管理 | <a href="/system/userrole">角色用户</a></p>
<form id="filter" onsubmit="loadGrid(document.getElementById('roles'), 0); return false">名称 <input name="name"> <button>查询</button></form>
<table class="grid" id="roles" data-url="/system/role/rolelist" data-form="filter" data-edit="edit"
	data-cols="name:名称,code:代码,description:描述,type:类型,orderby:排序,id:编号"></table>
<h3>新增 / 修改角色（点选一行修改，清空后新增）</h3>
<form class="ajax" id="edit" action="/system/role/save">
	编号 <input name="id" readonly> 名称 <input name="name"> 代码 <input name="code"> 描述 <input name="description"> 排序 <input name="orderby" size="4">
	<button onclick="this.form.action='/system/role/save'">保存</button>
	<button onclick="this.form.action='/system/role/delete'">删除</button> <button type="reset">清空</button></form>
</body></html>
