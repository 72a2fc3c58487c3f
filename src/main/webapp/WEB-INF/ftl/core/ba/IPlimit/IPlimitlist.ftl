<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>IP白名单</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a></p>
<h1>IP白名单</h1>
<p>有记录时，管理员只能从表中的地址登录。</p>
<table id="ipGrid" class="grid" data-url="/system/IPlimit/IPlimitlist" data-edit="ipEdit" data-cols="ipAddress:IP地址,createDate:时间"></table>
<#if rolePrevilege("iplimit-edit") == "true">
<h2>添加</h2>
<form class="ajax" action="/system/IPlimit/IPlimitsave">IP地址 <input name="ipAddress"> <button>添加</button></form>
<h2>修改（点击表格中的一行）</h2>
<form id="ipEdit" class="ajax" action="/system/IPlimit/IPlimitupdate">
	ID <input name="id" readonly> IP地址 <input name="ipAddress"> <button>保存修改</button>
</form>
<form class="ajax" action="/system/IPlimit/IPlimitdelete" onsubmit="this.elements.id.value = document.getElementById('ipEdit').elements.id.value">
	<input type="hidden" name="id"><button>删除所选地址</button>
</form>
</#if>
</body></html>
