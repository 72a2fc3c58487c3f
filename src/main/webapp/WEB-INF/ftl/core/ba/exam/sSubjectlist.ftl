<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>考试科目</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam/sQuestioncreate.html">新建科目</a></p>
<h1>考试科目</h1>
<table class="grid" id="subjects" data-url="/system/exam/sSubjectlist"
	data-cols="title:名称,limitTime:限时(分钟),startDate:开始,endDate:结束,status:状态(0启用 1停用),usertype:对象,createName:创建人,createDate:创建时间"></table>
<p>选中一个科目后：
<button type="button" onclick="openSubject('/system/exam/sSubjectdetail?sId=')">试题</button>
<button type="button" onclick="openSubject('/system/exam/edit?id=')">编辑</button>
<button type="button" onclick="openSubject('/system/exam/check?id=')">预览</button>
<button type="button" onclick="openSubject('/system/exam/analysisExam?id=')">分析</button></p>
<form class="ajax" action="/system/exam/sSubjectchangtoenable" onsubmit="this.sid.value=checkedIds('subjects')"><input type="hidden" name="sid"><button>启用</button></form>
<form class="ajax" action="/system/exam/sSubjectchangtodisenable" onsubmit="this.sid.value=checkedIds('subjects')"><input type="hidden" name="sid"><button>停用</button></form>
<form class="ajax" action="/system/exam/delete" onsubmit="this.elements['id'].value=checkedIds('subjects');if(!confirm('删除科目及其试题和答卷？')){event.preventDefault();event.stopPropagation();}"><input type="hidden" name="id"><button>删除</button></form>
<script>
function openSubject(url) { var id = checkedIds('subjects'); if (id) location = url + id; }
</script>
</body></html>
