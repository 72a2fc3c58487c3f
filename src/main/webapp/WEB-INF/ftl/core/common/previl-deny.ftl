<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>没有权限</title></head>
<body><h1>没有访问权限</h1><p><a href="/system/index.html">返回首页</a></p></body></html>
