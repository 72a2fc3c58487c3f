<!DOCTYPE html>
<#assign e = baExamSubjectAndQuestionAndOptionExt><#assign s = e.baExamSubject>
<#assign types = {"1":"单选", "2":"多选", "3":"填空", "4":"简答"}>
<html><head><meta charset="UTF-8"><title>修改试题：${s.title}</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam">考试科目</a> | <a href="/system/exam/sSubjectdetail?sId=${s.id}">试题</a></p>
<h1>修改试题：${s.title}</h1>
<#list types?keys as t>
<details<#if !tabsid?has_content || tabsid == t> open</#if>><summary>${types[t]}</summary>
<#list e.baExamQuestionAndOptionExt as qo><#assign q = qo.baExamQuestion><#if q.questionType == t>
<form class="ajax" action="/system/exam/sQuestionEdit">
<input type="hidden" name="qid" value="${q.id}"><input type="hidden" name="questionType" value="${q.questionType}">
<p>题目 <textarea name="question" required>${q.title}</textarea> 分值 <input name="score" type="number" min="0" value="${q.score}" required></p>
<#if qo.baExamOptionList?has_content>
<#list qo.baExamOptionList as o><p>${o.index} <input type="hidden" name="oid" value="${o.id}"><input name="content" value="${o.content}"> <input type="${(q.questionType == "1")?string("radio", "checkbox")}" name="answer" value="${o.index}"<#if q.answer?contains(o.index)> checked</#if>>正确</p></#list>
<#else>
<p>参考答案 <input name="answer" value="${q.answer}"></p>
</#if>
<p><button>保存</button></p>
</form>
</#if></#list>
</details>
</#list>
</body></html>
