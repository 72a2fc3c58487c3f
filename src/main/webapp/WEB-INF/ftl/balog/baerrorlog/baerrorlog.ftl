<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>错误日志</title><script src="/static/list.js"></script></head>
<body>
<h1>错误日志</h1>
<form id="f" onsubmit="event.preventDefault();reloadGrids()">
	编号 <input name="id" size="8"> 用户 <input name="userId" size="8"> 机构 <input name="orgId" size="8"> 部门 <input name="deptId" size="8">
	异常 <input name="exceptionName" size="12"> 类 <input name="className" size="12"> 文件 <input name="fileName" size="10"> 方法 <input name="methodName" size="10">
	<button type="submit">查询</button>
</form>
<table class="grid" id="g" border="1" data-url="/system/baerrorlog/list.do" data-form="f" data-edit="detail"
	data-cols="createDate:时间,userName:用户,orgName:机构,deptName:部门,exceptionName:异常,className:类,fileName:文件,methodName:方法,lineNumber:行号,detailMessage:信息"></table>
<form id="detail">
	<p>点一行看详情：编号 <input name="id" size="34" readonly> 信息 <input name="detailMessage" size="60" readonly></p>
	<textarea name="fullStackTrace" rows="16" cols="120" readonly></textarea>
</form>
<p><a href="/system/index.html">返回首页</a></p>
</body></html>
