<#escape x as x?html>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>问卷调查</title></head>
<body>
<h1>问卷调查</h1>
<form action="/baquestionnaire/baquestionnaire.shtml">标题 <input name="title"> <button>查询</button></form>
<ul>
<#list questionnaires as q>
	<li><a href="/baquestionnaire/inputmsg.shtml?id=${q.id}">${q.title}</a> ${q.description}
		（${(q.sartTime?date)!} 至 ${(q.endTime?date)!}<#if (q.timeLimit!0) gt 0>，限时 ${q.timeLimit} 分钟</#if>）</li>
<#else>
	<li>现在没有进行中的问卷。</li>
</#list>
</ul>
<#noescape>${pageView}</#noescape>
</body></html>
</#escape>
