<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新建科目</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/exam">考试科目</a></p>
<h1>新建科目</h1>
<form class="ajax" action="/system/exam/saveSubject">
<p>名称 <input name="title" required></p>
<p>限时(分钟) <input name="limitTime" type="number" min="1" required></p>
<p>开始 <input name="startDate" type="datetime-local" required> 结束 <input name="endDate" type="datetime-local" required></p>
<p>说明 <textarea name="description"></textarea></p>
<p>对象 <select name="usertype"><option value="0">所有人</option><option value="1">仅会员</option><option value="2">仅游客</option></select></p>
<p><button>保存</button></p>
</form>
</body></html>
