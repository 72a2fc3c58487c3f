<#escape x as x?html>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>答卷</title></head>
<body>
<p><a href="/system/baquestionnaireback/baquestionnairerecord.html?questionnaireId=${record.questionnaireId}">返回答卷记录</a></p>
<h1>${questionnaire.title}</h1>
<p>姓名：${record.name} 电话：${record.tel} 职务信息：${record.jobMsg} IP：${record.recordIp}</p>
<p>开始：${(record.sartTime?datetime)!} 提交：${(record.endTime?datetime)!}</p>
<ol>
<#list questionnaireQuestions as q>
	<#assign chosen = aswerMaps[q.id]![]>
	<li><p>${q.name}</p>
	<#if q.type == 1 || q.type == 2>
		<ul><#list q.questionnaireOptions as o><li><#if chosen?seq_contains(o.id)><b>[已选] ${o.content}</b><#else>${o.content}</#if></li></#list></ul>
	<#else>
		<p>回答：<#list chosen as text><span class="answer">${text}</span><#sep>；</#list></p>
	</#if>
	</li>
</#list>
</ol>
</body></html>
</#escape>
