<!DOCTYPE html>
<#assign types = {"1":"单选", "2":"多选", "3":"填空", "4":"简答"}>
<html><head><meta charset="UTF-8"><title>预览：${exam.title}</title></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam">考试科目</a> | <a href="/system/exam/edit?id=${exam.id}">编辑</a></p>
<h1>${exam.title}</h1>
<p>${exam.description}</p>
<p>限时 ${exam.limitTime} 分钟；<#if exam.startDate??>${exam.startDate?datetime}</#if> 至 <#if exam.endDate??>${exam.endDate?datetime}</#if>；${exam.createName} 创建于 <#if exam.createDate??>${exam.createDate?datetime}</#if></p>
<ol>
<#list exam.examQuestionAOs as q>
	<li>[${types[q.questionType]}] ${q.title}<#if q.paragraph?has_content><br>${q.paragraph}</#if>
	<#if q.examOptions?has_content><ul><#list q.examOptions as o><li>${o.index}. ${o.content}</li></#list></ul></#if>
	<p>答案：${q.answer}</p></li>
</#list>
</ol>
</body></html>
