<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>系统参数</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a></p>
<h1>系统参数</h1>
<table id="paramGrid" class="grid" data-url="/system/systemParam/systemParamlist" data-edit="paramEdit" data-cols="name:名称,value:值,description:说明"></table>
<form class="ajax" action="/system/systemParam/getSystemParamByName">名称 <input name="name"> <button>按名称读取</button></form>
<#if rolePrevilege("param-edit") == "true">
<h2>添加</h2>
<form class="ajax" action="/system/systemParam/systemParamsave">
	名称 <input name="name"> 值 <input name="value"> 说明 <input name="description"> <button>添加</button>
</form>
<h2>修改（点击表格中的一行）</h2>
<form id="paramEdit" class="ajax" action="/system/systemParam/systemParamupdate">
	ID <input name="id" readonly> 名称 <input name="name"> 值 <input name="value"> 说明 <input name="description"> <button>保存修改</button>
</form>
<form class="ajax" action="/system/systemParam/systemParamdelete" onsubmit="this.elements.id.value = document.getElementById('paramEdit').elements.id.value">
	<input type="hidden" name="id"><button>删除所选参数</button>
</form>
</#if>
</body></html>
