<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新建投票</title><script src="/static/list.js"></script></head>
<body>
<h1>新建投票</h1>
<p><a href="/system/voteBack/vote/list.html">投票列表</a></p>
<form class="ajax" action="/system/voteBack/vote/add.do">
<#include "/core/ba/vote/back_page/vote/fields.ftl">
<button type="submit">保存</button>
</form>
</body></html>
