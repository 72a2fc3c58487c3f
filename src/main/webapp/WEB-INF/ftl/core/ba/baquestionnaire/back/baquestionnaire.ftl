<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>问卷管理</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/baquestionnaire/baquestionnaire.shtml" target="_blank">前台问卷列表</a></p>
<h1>问卷管理</h1>
<form id="qFilter" onsubmit="event.preventDefault();reloadGrids()">
	标题 <input name="title"> 说明 <input name="description">
	开始 <input type="date" name="sartTime"> 结束 <input type="date" name="endTime"> <button>查询</button>
</form>
<table id="qGrid" class="grid" border="1" data-url="/system/baquestionnaireback/baquestionnaire/listByPage.do" data-form="qFilter" data-edit="qEdit"
	data-cols="title:标题,description:说明,sartTime:开始日期,endTime:结束日期,timeLimit:答题时限(分钟),needMsg:需个人信息,publishTime:发布时间"></table>

<h2>新增问卷</h2>
<form class="ajax" action="/system/baquestionnaireback/baquestionnaire/add.do">
	<p>标题 <input name="title" required> 说明 <input name="description" size="40"></p>
	<p>开始日期 <input type="date" name="sartTime" required> 结束日期 <input type="date" name="endTime" required>
		答题时限(分钟，0 不限) <input type="number" name="timeLimit" value="0" min="0"></p>
	<p><button>新增</button></p>
</form>

<h2>修改问卷（点击列表中的一行）</h2>
<form id="qEdit" class="ajax" action="/system/baquestionnaireback/baquestionnaire/update.do">
	<input type="hidden" name="id">
	<p>标题 <input name="title"> 说明 <input name="description" size="40"></p>
	<p>开始日期 <input name="sartTime" placeholder="yyyy-MM-dd"> 结束日期 <input name="endTime" placeholder="yyyy-MM-dd">
		答题时限(分钟) <input type="number" name="timeLimit" min="0">
		需个人信息 <select name="needMsg"><option>是</option><option>否</option></select></p>
	<p><button>保存</button>
		<button type="button" onclick="openScreen('/system/baquestionnaireback/baquestionnairequestion.do?questionnaireId=')">编辑题目</button>
		<button type="button" onclick="openScreen('/system/baquestionnaireback/baquestionnairerecord.html?questionnaireId=')">答卷记录</button>
		<button type="button" onclick="openScreen('/system/baquestionnaireback/baquestionnaireanalysis.do?questionnaireId=')">统计</button></p>
</form>
<form class="ajax" action="/system/baquestionnaireback/baquestionnaire/delete.do" onsubmit="this.elements.id.value=document.getElementById('qEdit').elements.id.value">
	<input type="hidden" name="id"><button>删除选中的问卷</button>
</form>
<script>
function openScreen(url) {
	var id = document.getElementById('qEdit').elements.id.value;
	if (id) location.href = url + encodeURIComponent(id); else alert('请先点击选择一个问卷');
}
</script>
</body></html>
