<!DOCTYPE html>
<#assign types = {"1":"单选", "2":"多选", "3":"填空", "4":"简答"}>
<html><head><meta charset="UTF-8"><title>分析：${examSubject.title}</title></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam">考试科目</a></p>
<h1>分析：${examSubject.title}</h1>
<p>参加人次 ${participants}，平均分 ${average}</p>
<table border="1">
<tr><th>题目</th><th>题型</th><th>分值</th><th>答对人次</th></tr>
<#list BaExamQuestionList as q>
<tr><td>${q.title}</td><td>${types[q.questionType]}</td><td>${q.score}</td><td>${q.rightNum}</td></tr>
</#list>
</table>
</body></html>
