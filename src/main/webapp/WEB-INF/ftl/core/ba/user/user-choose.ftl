<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>选择人员</title><script src="/static/list.js"></script></head>
<body>
<p>选择人员 <select id="src" onchange="var t = document.getElementById('tree'); t.dataset.url = this.value; loadGrid(t, 0)">
	<option value="/system/organization/org/orgUserList">按部门</option>
	<option value="/system/organization/org/orgMemberList">按部门与用户组</option></select></p>
<table class="grid" id="tree" data-url="/system/organization/org/orgUserList" data-cols="text:名称"></table>
<p><button onclick="choose()">确定</button> 已选：<input id="chosen" size="60" readonly></p>
<script>
/* the user ids of the checked person rows; they go to the field #userIds of the window that opened this one */
function choose() {
	var t = document.getElementById('tree'), ids = [];
	document.querySelectorAll('#tree tr[data-i] input[name=sel]:checked').forEach(function (c) {
		var a = t._rows[c.closest('tr').dataset.i][0].attributes;
		if (a.type === '3') ids.push(a.id || c.value);
	});
	document.getElementById('chosen').value = ids.join(',');
	if (window.opener && window.opener.document.getElementById('userIds')) {
		window.opener.document.getElementById('userIds').value = ids.join(',');
		window.close();
	}
}
</script>
</body></html>
