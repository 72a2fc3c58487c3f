<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>操作系统</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/baosapk/list.html">安装包</a></p>
<table class="grid" id="oses" data-url="/system/baosapk/listByPage.do" data-cols="osName:系统名称,osValue:系统标识,description:说明" data-edit="osForm"></table>
<h3>保存（点表格行带入）</h3>
<form class="ajax" id="osForm" action="/system/baosapk/add.do">
	ID <input name="id" readonly size="34"> 系统名称 <input name="osName"> 系统标识 <input name="osValue"> 说明 <input name="description">
	<button onclick="this.form.action='/system/baosapk/add.do'">新增</button>
	<button onclick="this.form.action='/system/baosapk/update.do'">修改</button> <input type="reset" value="清空">
</form>
<form class="ajax" action="/system/baosapk/delete.do" onsubmit="this.id.value=checkedIds('oses')">
	<input type="hidden" name="id"><button>删除勾选的行</button>
</form>
</body></html>
