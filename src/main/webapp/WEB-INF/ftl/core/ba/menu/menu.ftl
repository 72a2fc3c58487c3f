<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>菜单管理</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/menu/roleMenuSet.html">菜单权限</a></p>
<h1>菜单管理</h1>
<form id="menuQuery" onsubmit="event.preventDefault(); loadGrid(document.getElementById('menuGrid'), 0)">
	名称 <input name="name">
	类型 <select name="type"><option value="">全部</option><option>菜单</option><option>功能</option></select>
	<button>查询</button>
</form>
<table id="menuGrid" class="grid" data-url="/system/menu/menuList" data-form="menuQuery" data-edit="menuEdit"
	data-cols="name:名称,type:类型,url:地址,previlegeCode:权限码,needPrevilege:需要权限,isInheritable:可继承,orderIndex:排序,levelPlace:位置"></table>
<#if rolePrevilege("menu-edit") == "true">
<h2>修改（点击表格中的一行）</h2>
<form id="menuEdit" class="ajax" action="/system/menu/update.do">
	ID <input name="id" readonly> 名称 <input name="name">
	类型 <select name="type"><option>菜单</option><option>功能</option></select>
	地址 <input name="url"> 权限码 <input name="previlegeCode">
	需要权限 <input name="needPrevilege" size="2"> 可继承 <input name="isInheritable" size="2"> 排序 <input name="orderIndex" size="4">
	<button>保存修改</button>
	<button type="button" onclick="document.getElementById('menuAdd').elements.parentId.value = this.form.elements.id.value">作为新菜单的上级</button>
</form>
<form class="ajax" action="/system/menu/delete.do" onsubmit="this.elements.id.value = document.getElementById('menuEdit').elements.id.value">
	<input type="hidden" name="id"><button>删除所选菜单</button>
</form>
<form class="ajax" action="/system/menu/forceDelete.do" onsubmit="this.elements.id.value = document.getElementById('menuEdit').elements.id.value">
	<input type="hidden" name="id"><button>强制删除所选菜单（连同其权限）</button>
</form>
<h2>新增</h2>
<form id="menuAdd" class="ajax" action="/system/menu/add.do">
	上级ID <input name="parentId" value="0"> 名称 <input name="name">
	类型 <select name="type"><option>菜单</option><option>功能</option></select>
	地址 <input name="url"> 权限码 <input name="previlegeCode">
	需要权限 <input name="needPrevilege" size="2" value="1"> 可继承 <input name="isInheritable" size="2" value="1"> 排序 <input name="orderIndex" size="4" value="0">
	<button>新增</button>
</form>
</#if>
</body></html>
