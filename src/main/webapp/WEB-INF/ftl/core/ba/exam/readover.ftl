<!DOCTYPE html>
<#assign r = baExamExt.baExamResultrecordAndResultdetailExt.baExamResultRecord>
<#assign details = baExamExt.baExamResultrecordAndResultdetailExt.baExamResultDetailList>
<#assign e = baExamExt.baExamSubjectAndQuestionAndOptionExt>
<#assign types = {"1":"单选", "2":"多选", "3":"填空", "4":"简答"}>
<html><head><meta charset="UTF-8"><title>批阅：${e.baExamSubject.title}</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam/readoverlist.html">待批阅的答卷</a></p>
<h1>批阅：${e.baExamSubject.title}</h1>
<p>答卷人 ${r.guestName} ${r.phone}，<#if r.answerDate??>${r.answerDate?datetime}</#if>，<#if r.signal == 0>总分<#else>客观题得分</#if> ${r.totalScore}<#if r.signal == 0>，已批阅</#if></p>
<form class="ajax" action="/system/exampartake/readoverSave">
<ol>
<#list e.baExamQuestionAndOptionExt as qo><#assign q = qo.baExamQuestion>
	<li>[${types[q.questionType]}，${q.score} 分] ${q.title}
	<#if qo.baExamOptionList?has_content><ul><#list qo.baExamOptionList as o><li>${o.index}. ${o.content}</li></#list></ul></#if>
	<p>参考答案：${q.answer}</p>
	<#assign answered = false>
	<#list details as d><#if d.questionId == q.id><#assign answered = true>
	<p>作答：${d.answerRecord}</p>
	<#if q.questionType == "3" || q.questionType == "4"><p>得分 <input name="${r.id}${d.id}" type="number" min="0" max="${q.score}" value="${d.scoreDetail}" required></p>
	<#else><p>得分 ${d.scoreDetail}</p></#if>
	</#if></#list>
	<#if !answered><p>未作答</p></#if></li>
</#list>
</ol>
<p><button>保存批阅</button></p>
</form>
</body></html>
