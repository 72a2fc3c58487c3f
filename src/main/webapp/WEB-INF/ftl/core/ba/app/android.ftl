<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>Android 客户端</title></head>
<body>
<h2>Android 客户端</h2>
<p>下载安装包后在手机上打开安装；如提示来源未知，请在设置中允许安装。</p>
<p><a href="/app/download/android">下载 Android 客户端</a></p>
<p><a href="/app/downloadPage">返回</a></p>
</body></html>
