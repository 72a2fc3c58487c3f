<#escape x as x?html>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>答卷</title></head>
<body>
<h1>${questionnaire.title}</h1>
<p>${questionnaire.description}</p>
<#assign limit = questionnaire.timeLimit!0>
<#if limit gt 0><p>答题限时 ${limit} 分钟，剩余 <b id="left"></b></p></#if>
<form id="sheet">
	<input type="hidden" name="recordId" value="${record.id}">
	<ol>
	<#list questionnaireQuestions as q>
		<li><p>${q.name}</p>
		<#if q.type == 1 || q.type == 2>
			<#list q.questionnaireOptions as o><label><input type="${(q.type == 1)?then('radio', 'checkbox')}" name="q${q.id}" data-q="${q.id}" value="${o.id}"> ${o.content}</label><br></#list>
		<#elseif q.type == 3>
			<textarea data-tq="${q.id}" rows="4" cols="60"></textarea>
		<#else>
			<input data-tq="${q.id}" size="50">
		</#if>
		</li>
	</#list>
	</ol>
	<p><button>提交</button> <span id="out"></span></p>
</form>
<script>
var sheet = document.getElementById('sheet'), sent = false;
function submitSheet() {
	if (sent) return;
	sent = true;
	var params = new URLSearchParams();
	params.append('recordId', sheet.elements.recordId.value);
	sheet.querySelectorAll('input[data-q]:checked').forEach(function (i) { params.append('questionIds[]', i.dataset.q); params.append('optionIds[]', i.value); });
	sheet.querySelectorAll('[data-tq]').forEach(function (t) {
		if (t.value.trim()) { params.append('textQuestionIds[]', t.dataset.tq); params.append('textQuestionContents[]', t.value); }
	});
	fetch('/baquestionnaire/saveanswers.shtml', { method: 'POST', body: params }).then(function (r) { return r.text(); }).then(function (t) {
		if (t === 'ok') sheet.innerHTML = '<p>提交成功，谢谢参与！</p>'; else { document.getElementById('out').textContent = t; sent = false; }
	});
}
sheet.addEventListener('submit', function (ev) { ev.preventDefault(); submitSheet(); });
<#if limit gt 0>
var deadline = Date.now() + ${(startTime + limit * 60000 - .now?long)?c};
(function tick() {
	var left = Math.max(0, Math.floor((deadline - Date.now()) / 1000));
	document.getElementById('left').textContent = Math.floor(left / 60) + ' 分 ' + left % 60 + ' 秒';
	if (left > 0) setTimeout(tick, 1000); else { document.getElementById('out').textContent = '答题时间已到，自动提交。'; submitSheet(); }
})();
</#if>
</script>
</body></html>
</#escape>
