<!DOCTYPE html>
<#assign types = {"1":"单选", "2":"多选", "3":"填空", "4":"简答"}>
<#macro question q options>
<form class="ajax" action="/system/exam/saveQuestion" onsubmit="var f=this;f.querySelectorAll('input[type=text]').forEach(function(i){i.disabled=!i.value});setTimeout(function(){f.querySelectorAll('[disabled]').forEach(function(i){i.disabled=false})})">
<input type="hidden" name="id" value="${q.id}"><input type="hidden" name="subjectId" value="${exam.id}">
<p>序号 <input name="index" type="number" value="${q.index}"> 题型 <select name="questionType"><#list types?keys as t><option value="${t}"<#if q.questionType == t> selected</#if>>${types[t]}</option></#list></select>
 分值 <input name="score" type="number" min="0" value="${q.score}"<#if !q.id?has_content> required</#if>></p>
<p>题目 <textarea name="title" required>${q.title}</textarea></p>
<p>说明 <textarea name="paragraph">${q.paragraph}</textarea></p>
<p>选项(空的不保存，至少一项；勾选正确的)<#if q.id?has_content>；分值留空则不变</#if>：</p>
<#list 1..(options?size + 4) as n><p>${n} <input type="text" name="content[]" value="<#if options[n-1]??>${options[n-1].content}</#if>"> <input type="checkbox" name="trueAnswer[]" value="${n}"<#if q.answer?has_content && ("/%" + q.answer)?contains("/%" + n + "/%")> checked</#if>>正确</p></#list>
<p><button>保存</button></p>
</form>
</#macro>
<html><head><meta charset="UTF-8"><title>编辑：${exam.title}</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam">考试科目</a> | <a href="/system/exam/check?id=${exam.id}">预览</a></p>
<h1>编辑：${exam.title}</h1>
<#list exam.examQuestionAOs as q>
<h2>第 ${q.index} 题</h2>
<@question q=q options=q.examOptions/>
<form class="ajax" action="/system/exam/setIndex"><input type="hidden" name="id" value="${q.id}">序号 <input name="index" type="number" value="${q.index}"> <button>改序号</button></form>
<form class="ajax" action="/system/exam/deleteQuestion"><input type="hidden" name="id" value="${q.id}"><button>删除此题</button></form>
</#list>
<h2>新试题</h2>
<@question q={} options=[]/>
</body></html>
