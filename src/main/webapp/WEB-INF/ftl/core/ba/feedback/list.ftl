<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>意见反馈</title><script src="/static/list.js"></script></head>
<body>
<h1>意见反馈</h1>
<form id="f" onsubmit="event.preventDefault();reloadGrids()">
	类别 <input name="category"> <button type="submit">查询</button>
</form>
<table class="grid" id="g" border="1" data-url="/system/feedback/list" data-form="f" data-edit="e"
	data-cols="category:类别,content:内容,name:提交人,orgName:机构,createDate:时间"></table>
<p>
	<button type="button" onclick="location='/system/feedback/content?id='+checkedIds('g')">查看</button>
</p>
<form class="ajax" action="/system/feedback/delete" onsubmit="this.elements.namedItem('id').value=checkedIds('g')">
	<input type="hidden" name="id"><button type="submit">删除选中的一条</button>
</form>
<h3>提交反馈（点一行可修改）</h3>
<form class="ajax" id="e" action="/system/feedback/save">
	<input type="hidden" name="id">
	<p>类别 <input name="category"></p>
	<p>内容<br><textarea name="content" rows="6" cols="80"></textarea></p>
	<p><button type="submit">保存</button> <button type="button" onclick="this.form.reset();this.form.elements.namedItem('id').value=''">新建</button></p>
</form>
<p><a href="/system/index.html">返回首页</a></p>
</body></html>
