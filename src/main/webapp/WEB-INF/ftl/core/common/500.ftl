<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>系统错误</title></head>
<body><h1>系统错误</h1><pre>${msg}</pre><p><a href="/system/index.html">返回首页</a></p></body></html>
