<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>答卷记录</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/baquestionnaireback/baquestionnaire.html">返回问卷管理</a></p>
<h1>答卷记录</h1>
<#if !questionnaireId?has_content><p style="color:red">没有找到答卷，请从问卷管理进入。</p></#if>
<form id="rFilter" onsubmit="event.preventDefault();reloadGrids()">
	<input type="hidden" name="questionnaireId" value="${questionnaireId?html}">
	姓名 <input name="name"> 电话 <input name="tel"> 职务 <input name="jobMsg"> IP <input name="recordIp"> <button>查询</button>
</form>
<table id="rGrid" class="grid" border="1" data-url="/system/baquestionnaireback/baquestionnairerecord/listByPage.do" data-form="rFilter" data-edit="rOpen"
	data-cols="name:姓名,tel:电话,jobMsg:职务信息,recordIp:IP,sartTime:开始答卷,endTime:提交时间"></table>
<form id="rOpen" action="/system/baquestionnaireback/baquestionnaireaswer.html">
	<input type="hidden" name="id"><button onclick="this.form.elements.recordId.value=this.form.elements.id.value">查看选中的答卷</button>
	<input type="hidden" name="recordId">
</form>
</body></html>
