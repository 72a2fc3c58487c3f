<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>日志查询</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a></p>
<h1>日志查询</h1>
<form id="logQuery" onsubmit="event.preventDefault(); loadGrid(document.getElementById('logGrid'), 0)">
	内容 <input name="note">
	类型 <select name="logtype" id="logtype"><option value="">全部</option></select>
	用户 <input name="userName">
	从 <input type="date" name="startDate"> 到 <input type="date" name="endDate">
	<button>查询</button>
</form>
<table id="logGrid" class="grid" data-url="/system/log/logAllAndSearchList" data-form="logQuery"
	data-cols="createDate:时间,logType:类型,userName:用户,note:内容,ipAddress:IP地址"></table>
<script>
fetch('/system/log/logTypeList?pageSize=100', { headers: { 'X-Requested-With': 'XMLHttpRequest' } })
	.then(function (r) { return r.json(); }).then(function (json) {
		json.rows.forEach(function (t) { document.getElementById('logtype').add(new Option(t.id + ' ' + t.name, t.id)); });
	});
</script>
</body></html>
