<!DOCTYPE html>
<#assign e = baExamSubjectAndQuestionAndOptionExt><#assign s = e.baExamSubject>
<#assign types = {"1":"单选", "2":"多选", "3":"填空", "4":"简答"}>
<html><head><meta charset="UTF-8"><title>${s.title}</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exampartake/index">可参加的考试</a></p>
<h1>${s.title}</h1>
<p>${s.description}</p>
<p>限时 ${s.limitTime} 分钟，共 ${e.questionnumber} 题 ${e.totalscore} 分</p>
<form class="ajax" action="/system/exampartake/review" onsubmit="this.querySelector('button').disabled=true">
<input type="hidden" name="sid" value="${s.id}">
<ol>
<#list e.baExamQuestionAndOptionExt as qo><#assign q = qo.baExamQuestion>
	<li>[${types[q.questionType]}，${q.score} 分] ${q.title}
	<#if q.questionType == "1" || q.questionType == "2">
		<#list qo.baExamOptionList as o><p><label><input type="${(q.questionType == "1")?string("radio", "checkbox")}" name="${q.id}" value="${o.index}"> ${o.index}. ${o.content}</label></p></#list>
	<#elseif q.questionType == "3"><p><input name="${q.id}"></p>
	<#else><p><textarea name="${q.id}"></textarea></p>
	</#if></li>
</#list>
</ol>
<p><button>交卷</button></p>
</form>
</body></html>
