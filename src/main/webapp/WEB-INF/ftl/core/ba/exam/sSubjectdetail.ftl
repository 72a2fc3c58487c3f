<!DOCTYPE html>
<#assign e = baExamSubjectAndQuestionAndOptionExt><#assign s = e.baExamSubject>
<#assign types = {"1":"单选", "2":"多选", "3":"填空", "4":"简答"}>
<html><head><meta charset="UTF-8"><title>${s.title}</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam">考试科目</a> | <a href="/system/exam/sQuestiontoEdit?sId=${s.id}">修改试题</a></p>
<h1>${s.title}</h1>
<p>${s.description}</p>
<p>共 ${e.questionnumber} 题 ${e.totalscore} 分：单选 ${e.radionumber} 题 ${e.radioscore} 分，多选 ${e.checkboxnumber} 题 ${e.checkboxscore} 分，填空 ${e.fillnumber} 题 ${e.fillscore} 分，简答 ${e.replynumber} 题 ${e.replyscore} 分</p>
<ol>
<#list e.baExamQuestionAndOptionExt as qo><#assign q = qo.baExamQuestion>
	<li>[${types[q.questionType]}，${q.score} 分] ${q.title}
	<#if qo.baExamOptionList?has_content><ul><#list qo.baExamOptionList as o><li>${o.index}. ${o.content}</li></#list></ul></#if>
	<p>参考答案：${q.answer}</p>
	<a href="/system/exam/sQuestiontoEdit?sId=${s.id}&amp;tabsid=${q.questionType}">修改</a>
	<form class="ajax" action="/system/exam/sQuestiondelete"><input type="hidden" name="qid" value="${q.id}"><input type="hidden" name="questionType" value="${q.questionType}"><button>删除</button></form>
	</li>
</#list>
</ol>
<h2>添加试题</h2>
<form class="ajax" action="/system/exam/sQuestionAdd" onsubmit="var f=this;f.querySelectorAll('[name=content],[name=answer]').forEach(function(i){i.disabled=!i.value||(i.type=='checkbox'&&!i.checked)});setTimeout(function(){f.querySelectorAll('[disabled]').forEach(function(i){i.disabled=false})})">
<input type="hidden" name="sid" value="${s.id}">
<p>题型 <select name="questionType"><#list types?keys as t><option value="${t}">${types[t]}</option></#list></select> 分值 <input name="score" type="number" min="0" required></p>
<p>题目 <textarea name="question" required></textarea></p>
<p>选项(单选、多选；空的不保存)：</p>
<#list ["A","B","C","D","E","F"] as x><p>${x} <input name="content"> <input type="checkbox" name="answer" value="${x}">正确</p></#list>
<p>填空、简答的参考答案 <input name="answer"></p>
<p><button>添加</button></p>
</form>
</body></html>
