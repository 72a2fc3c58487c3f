<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>意见反馈</title></head>
<body>
<#if feedback??>
<h1>意见反馈：${feedback.category}</h1>
<p>提交人 ${feedback.createUserId}　机构 ${feedback.createUserOrgId}　时间 ${(feedback.createDate?string('yyyy-MM-dd HH:mm:ss'))!}</p>
<pre>${(feedback.content?html)!}</pre>
<#else>
<p>找不到该反馈。</p>
</#if>
<p><a href="/system/feedback">返回列表</a></p>
</body></html>
