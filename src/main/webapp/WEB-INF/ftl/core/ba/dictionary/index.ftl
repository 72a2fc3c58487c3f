<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>字典类型</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/dictionary">字典值</a></p>
<form id="typeQuery" action="/system/dictionaryType/index">类型名称 <input name="name" value="${(baDictionaryType.name!)?html}"> <button>查询</button></form>
<table class="grid" id="types" data-url="/system/dictionaryType/list" data-form="typeQuery" data-cols="name:类型名称,orderBy:排序,id:ID" data-edit="typeForm"></table>
<h3>保存（点表格行带入，ID 空为新增）</h3>
<form class="ajax" id="typeForm" action="/system/dictionaryType/save">
	ID <input name="id" readonly size="34"> 类型名称 <input name="name"> 排序 <input name="orderBy" size="4">
	<button>保存</button> <input type="reset" value="清空">
</form>
<form class="ajax" action="/system/dictionaryType/delete" onsubmit="this.id.value=checkedIds('types')">
	<input type="hidden" name="id"><button>删除勾选的类型</button>
</form>
</body></html>
