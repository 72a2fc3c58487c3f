<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>出错了</title></head>
<body><h1>页面不存在或出错了</h1><p><a href="/system/index.html">返回首页</a></p></body></html>
