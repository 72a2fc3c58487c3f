<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>系统通知</title><script src="/static/list.js"></script></head>
<body>
<h1><#if (notification.id)??>修改<#else>新增</#if>系统通知</h1>
<form class="ajax" action="/system/notification/save">
	<input type="hidden" name="id" value="${(notification.id)!}">
	<p>标题 <input name="title" size="60" value="${(notification.title)!}"></p>
	<p>内容<br><textarea name="content" rows="8" cols="80" required>${(notification.content)!}</textarea></p>
	<p>发布日期 <input name="publishDate" value="${(notification.publishDate?string('yyyy-MM-dd HH:mm:ss'))!}" placeholder="yyyy-MM-dd HH:mm:ss">
	过期日期 <input name="expireDate" value="${(notification.expireDate?string('yyyy-MM-dd HH:mm:ss'))!}" placeholder="yyyy-MM-dd HH:mm:ss"></p>
	<p>发布状态 <select name="publishState"><option value="0">未发布</option><option value="1"<#if (notification.publishState)! == "1"> selected</#if>>已发布</option></select>
	只弹出一次 <select name="openOnce"><option value="0">否</option><option value="1"<#if (notification.openOnce)! == "1"> selected</#if>>是</option></select>
	置顶 <select name="stick"><option value="">否</option><option value="1"<#if (notification.stick)! == "1"> selected</#if>>是</option></select>
	排序 <input name="orderBy" size="4" value="${(notification.orderBy)!}"></p>
	<p>附件（文件编号，多个用 / 分隔；留空则不变）<input name="fileIds" size="60" value="<#list files! as f>${f.id}<#sep>/</#list>"></p>
	<#list files! as f><p><a href="/file/download/${f.id}">${f.fileName}</a></p></#list>
	<p><button type="submit">保存</button></p>
</form>
<p><a href="/system/notification">返回列表</a></p>
</body></html>
