<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>客户端下载</title></head>
<body>
<h2>客户端下载</h2>
<p><a href="/app/download/android">下载 Android 客户端</a></p>
<p><a href="/app/android">Android 安装说明</a></p>
<p><a href="/app/helpdoc">使用帮助</a></p>
</body></html>
