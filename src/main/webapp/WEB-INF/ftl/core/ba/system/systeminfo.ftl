<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>系统信息</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a></p>
<h1>系统信息</h1>
<table class="grid" data-url="/system/info/list" data-cols="name:项目,value:值"></table>
</body></html>
