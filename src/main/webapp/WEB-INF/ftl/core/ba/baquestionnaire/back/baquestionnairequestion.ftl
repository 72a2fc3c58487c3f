<#escape x as x?html>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>编辑题目</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/baquestionnaireback/baquestionnaire.html">返回问卷管理</a></p>
<h1>编辑题目：${(questionnaire.title)!}</h1>
<#assign types = {"0":"填空", "1":"单选", "2":"多选", "3":"问答"}>
<div id="questions">
<#list questionnaireQuestions as q>
	<div class="question" data-id="${q.id}">
		<form class="ajax" action="/system/baquestionnaireback/baquestionnairequestion/update.do">
			<input type="hidden" name="id" value="${q.id}">
			<p>题目 <input name="name" value="${q.name}" size="50">
				类型 <select name="type"><#list types?keys as t><option value="${t}"<#if q.type?string == t> selected</#if>>${types[t]}</option></#list></select></p>
			<p class="opts">选项（填空、问答题不用选项）
			<#list q.questionnaireOptions as o><span><input name="options[]" value="${o.content}"><button type="button" onclick="this.parentNode.remove()">×</button></span></#list>
			<#if !q.questionnaireOptions?has_content><span><input name="options[]" value="选项1"><button type="button" onclick="this.parentNode.remove()">×</button></span><span><input name="options[]" value="选项2"><button type="button" onclick="this.parentNode.remove()">×</button></span></#if>
			<button type="button" onclick="addOption(this)">加选项</button></p>
			<p><button>保存</button> <button type="button" onclick="move(this, -1)">上移</button> <button type="button" onclick="move(this, 1)">下移</button>
				<button type="button" onclick="removeQuestion('${q.id}')">删除题目</button></p>
		</form>
		<hr>
	</div>
</#list>
</div>
<p><button type="button" onclick="addQuestion()">新增题目</button> <button type="button" onclick="saveOrder()">保存顺序</button> <span id="out"></span></p>

<h2>选项</h2>
<form id="oFilter" onchange="reloadGrids()">题目 <select name="questionId"><#list questionnaireQuestions as q><option value="${q.id}">${q.name}</option></#list></select></form>
<table id="oGrid" class="grid" border="1" data-url="/system/baquestionnaireback/baquestionnaireoption/listByPage.do" data-form="oFilter" data-edit="oEdit" data-cols="content:选项内容,orderIndex:排序"></table>
<form class="ajax" action="/system/baquestionnaireback/baquestionnaireoption/add.do" onsubmit="this.elements.questionId.value=document.getElementById('oFilter').elements.questionId.value">
	<input type="hidden" name="questionId">新增选项 <input name="content" required> 排序 <input type="number" name="orderIndex" value="0"> <button>新增</button>
</form>
<form id="oEdit" class="ajax" action="/system/baquestionnaireback/baquestionnaireoption/update.do">
	<input type="hidden" name="id">修改选中的选项 <input name="content"> 排序 <input type="number" name="orderIndex"> <button>保存</button>
</form>
<form class="ajax" action="/system/baquestionnaireback/baquestionnaireoption/delete.do" onsubmit="this.elements.id.value=document.getElementById('oEdit').elements.id.value">
	<input type="hidden" name="id"><button>删除选中的选项</button>
</form>
<script>
var base = '/system/baquestionnaireback/baquestionnairequestion/';
function post(url, params) {
	return fetch(url, { method: 'POST', body: params, headers: { 'X-Requested-With': 'XMLHttpRequest' } }).then(function (r) { return r.text(); });
}
function addOption(btn) {
	var span = document.createElement('span');
	span.innerHTML = '<input name="options[]"><button type="button" onclick="this.parentNode.remove()">×</button>';
	btn.parentNode.insertBefore(span, btn);
}
function move(btn, step) {
	var div = btn.closest('.question'), other = step < 0 ? div.previousElementSibling : div.nextElementSibling;
	if (other) div.parentNode.insertBefore(div, step < 0 ? other : other.nextElementSibling);
}
function addQuestion() {
	post(base + 'add.do', new URLSearchParams({ questionnaireId: '${(questionnaire.id)!}' })).then(function (t) {
		if (JSON.parse(t).msg === 'ok') location.reload(); else document.getElementById('out').textContent = JSON.parse(t).msg;
	});
}
function removeQuestion(id) {
	if (confirm('删除这道题目和它的答案？')) post(base + 'delete.do', new URLSearchParams({ id: id })).then(function () { location.reload(); });
}
function saveOrder() {
	var params = new URLSearchParams();
	document.querySelectorAll('.question').forEach(function (d) { params.append('ids[]', d.dataset.id); });
	post(base + 'saveOrderIndex.do', params).then(function (t) { document.getElementById('out').textContent = t; });
}
</script>
</body></html>
</#escape>
