<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>人工阅卷</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam">考试科目</a></p>
<h1>待批阅的答卷</h1>
<form id="readoverFilter" onsubmit="event.preventDefault();reloadGrids()">姓名 <input name="guestName"> <button>查询</button></form>
<table class="grid" id="records" data-url="/system/exampartake/readoverlist" data-form="readoverFilter"
	data-cols="guestName:姓名,phone:电话,ipAddress:IP,answerDate:答卷时间,totalScore:客观题得分,subjectId:科目"></table>
<p><button type="button" onclick="var id=checkedIds('records');if(id)location='/system/exampartake/readover?rid='+id">批阅选中的答卷</button></p>
</body></html>
