<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>用户组</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | 用户组</p>
<h3>用户组（点选）</h3>
<table class="grid" id="groups" data-url="/system/userGroup/listByPage.do" data-edit="g" data-cols="name:名称,type:类型,orderIndex:排序,id:编号"></table>
<form class="ajax" id="g" action="/system/userGroup/addGroup.do">
	编号 <input name="id" readonly> 名称 <input name="name"> 类型 <select name="type"><option>系统用户</option><option>代表</option></select>
	上级 <input name="parentId" value="-1"> 排序 <input name="orderIndex" size="4">
	<button onclick="this.form.action='/system/userGroup/addGroup.do'">新增</button>
	<button onclick="this.form.action='/system/userGroup/addGroup.do'; this.form.parentId.value = this.form.elements['id'].value">新增为选中组的下级</button>
	<button onclick="this.form.action='/system/userGroup/updateGroup.do'">修改</button> <button type="reset">清空</button></form>
<form class="ajax" action="/system/userGroup/deleteGroup.do"><input type="hidden" name="groupId" class="gid"><button>删除选中的组</button></form>

<h3>组成员 <span id="groupName"></span></h3>
<form id="mf"><input type="hidden" name="userGroupId" class="gid"></form>
<table class="grid" id="members" data-url="/system/userGroup/listSysUserByPage.do" data-form="mf" data-cols="userName:登录名,realName:姓名,phone:手机"></table>
<form class="ajax" action="/system/userGroup/deleteUser.do" onsubmit="this.userIds.value = checkedIds('members')">
	<input type="hidden" name="userGroupId" class="gid"><input type="hidden" name="userIds"><button>移出勾选的成员</button></form>
<form class="ajax" action="/system/userGroup/addUsers.do">
	<input type="hidden" name="userGroupId" class="gid"> 人员编号 <input name="userIds" id="userIds" size="50">
	<a href="/system/user/manage/choose" target="_blank" onclick="window.open(this.href); return false">选择人员</a> <button>加入选中的组</button></form>

<h3>用户组与成员树</h3>
<table class="grid" id="tree" data-url="/system/userGroup/org/userGroupTree" data-cols="text:名称"></table>
<script>
document.addEventListener('click', function (ev) {
	var tr = ev.target.closest('#groups tr[data-i]');
	if (!tr) return;
	var group = document.getElementById('groups')._rows[tr.dataset.i][0];
	document.querySelectorAll('.gid').forEach(function (e) { e.value = group.id; });
	document.getElementById('groupName').textContent = group.name;
	loadGrid(document.getElementById('members'), 0);
});
</script>
</body></html>
