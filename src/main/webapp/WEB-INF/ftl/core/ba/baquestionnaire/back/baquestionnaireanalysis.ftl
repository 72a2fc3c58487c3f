<#escape x as x?html>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>问卷统计</title></head>
<body>
<p><a href="/system/baquestionnaireback/baquestionnaire.html">返回问卷管理</a></p>
<h1>统计：${(questionnaire.title)!}</h1>
<p>参与答卷 <span class="count" data-k="recordCount"></span> 份</p>
<ol>
<#list questionnaireQuestions as q>
	<li><p>${q.name}（作答 <span class="count" data-k="${q.id}"></span> 次）</p>
	<ul><#list q.questionnaireOptions as o><li>${o.content}：<span class="count" data-k="${o.id}"></span> 次 <span class="share" data-k="${o.id}"></span></li></#list></ul>
	</li>
</#list>
</ol>
<script>
var analysis = <#noescape>${analysisMap}</#noescape>;
document.querySelectorAll('.count').forEach(function (s) { s.textContent = analysis[s.dataset.k] || 0; });
document.querySelectorAll('.share').forEach(function (s) {
	if (analysis.recordCount) s.textContent = '(' + Math.round(100 * (analysis[s.dataset.k] || 0) / analysis.recordCount) + '%)';
});
</script>
</body></html>
</#escape>
