<#escape x as x?html>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>填写个人信息</title></head>
<body>
<p><a href="/baquestionnaire/baquestionnaire.shtml">问卷列表</a></p>
<#if questionnaire??>
<h1>${questionnaire.title}</h1>
<p>${questionnaire.description}</p>
<#if (questionnaire.timeLimit!0) gt 0><p>答题限时 ${questionnaire.timeLimit} 分钟。</p></#if>
<p style="color:red">${msg}</p>
<#assign need = questionnaire.needMsg == "是">
<form method="post" action="/baquestionnaire/aswer.shtml">
	<input type="hidden" name="questionnaireId" value="${questionnaire.id}">
	<p>姓名 <input name="name" value="${(record.name)!}"<#if need> required</#if>></p>
	<p>电话 <input name="tel" value="${(record.tel)!}"<#if need> required</#if>></p>
	<p>职务信息 <input name="jobMsg" value="${(record.jobMsg)!}" size="40"></p>
	<p>验证码 <input name="verifycode" size="6" required> <img src="/ba/verifycode" alt="验证码" onclick="this.src='/ba/verifycode?'+Date.now()"></p>
	<p><button>开始答卷</button></p>
</form>
<#else>
<p style="color:red">${msg!"问卷不存在"}</p>
</#if>
</body></html>
</#escape>
