<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>安装包</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/baos/list.html">操作系统</a> | <a href="/app/downloadPage">下载页</a></p>
<form id="apkQuery" onsubmit="reloadGrids();return false">
	系统名称 <input name="osName"> 系统标识 <input name="osValue"> 安装包 <input name="apkName"> 说明 <input name="description"> <button>查询</button>
</form>
<table class="grid" id="apks" data-url="/system/baosapk/listByPage.do" data-form="apkQuery" data-cols="osName:系统名称,osValue:系统标识,apkName:安装包,apkId:文件ID,description:说明" data-edit="osForm"></table>
<h3>操作系统（点表格行带入）</h3>
<form class="ajax" id="osForm" action="/system/baosapk/add.do">
	ID <input name="id" readonly size="34"> 系统名称 <input name="osName"> 系统标识 <input name="osValue"> 说明 <input name="description">
	<button onclick="this.form.action='/system/baosapk/add.do'">新增</button>
	<button onclick="this.form.action='/system/baosapk/update.do'">修改</button> <input type="reset" value="清空">
</form>
<form class="ajax" action="/system/baosapk/delete.do" onsubmit="this.id.value=checkedIds('apks')">
	<input type="hidden" name="id"><button>删除勾选的行</button>
</form>
<h3>为勾选的行上传安装包</h3>
<form class="ajax" action="/system/baosapk/upload.do" onsubmit="this.id.value=checkedIds('apks')">
	<input type="hidden" name="id"><input type="file" name="file" accept=".apk"> <button>上传</button>
</form>
</body></html>
