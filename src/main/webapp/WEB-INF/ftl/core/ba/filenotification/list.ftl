<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>系统通知</title><script src="/static/list.js"></script></head>
<body>
<h1>系统通知</h1>
<form id="f" onsubmit="event.preventDefault();reloadGrids()">
	标题 <input name="title"> 发布状态 <select name="publishState"><option value="">全部</option><option value="1">已发布</option><option value="0">未发布</option></select>
	<button type="submit">查询</button>
</form>
<p>
	<a href="/system/notification/form">新增</a>
	<button type="button" onclick="location='/system/notification/form?id='+checkedIds('g')">修改</button>
	<button type="button" onclick="location='/system/notification/content?id='+checkedIds('g')">查看</button>
</p>
<form class="ajax" action="/system/notification/delete" onsubmit="this.elements.namedItem('id').value=checkedIds('g')">
	<input type="hidden" name="id"><button type="submit">删除选中的一条</button>
</form>
<table class="grid" id="g" border="1" data-url="/system/notification/list" data-form="f"
	data-cols="title:标题,publishDate:发布日期,expireDate:过期日期,publishState:已发布,openOnce:只弹出一次,stick:置顶,orderBy:排序,createDate:创建时间"></table>
<p><a href="/system/index.html">返回首页</a></p>
</body></html>
