<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${(notification.title)!}</title></head>
<body>
<#if notification??>
<h1>${notification.title}</h1>
<p>发布日期 ${(notification.publishDate?string('yyyy-MM-dd HH:mm'))!}　过期日期 ${(notification.expireDate?string('yyyy-MM-dd HH:mm'))!}</p>
<div>${notification.content}</div>
<#if files?has_content><h3>附件</h3><ul><#list files as f><li><a href="/file/download/${f.id}">${f.fileName}</a></li></#list></ul></#if>
<#else>
<p>找不到该通知。</p>
</#if>
<p><a href="javascript:history.back()">返回</a></p>
</body></html>
