<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>文件上传</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a></p>
<h3>上传到文件服务器</h3>
<form class="ajax" action="/file/upload"><input type="file" name="file"> <button>上传</button></form>
<h3>上传图片</h3>
<form class="ajax" action="/file/uploadPic"><input type="file" name="file" accept="image/*"> <button>上传</button></form>
<h3>上传视频（本地保存）</h3>
<form class="ajax" action="/file/videoUpload"><input type="file" name="file" accept="video/*"> <button>上传</button></form>
<h3>取回文件</h3>
<form id="get" onsubmit="return false">文件ID <input name="fid" size="40">
	<button type="button" onclick="location='/file/download/'+this.form.fid.value">下载</button>
	<button type="button" onclick="document.getElementById('shown').src='/file/getDeputyPhoto/'+this.form.fid.value">显示图片</button>
	<button type="button" onclick="location='/file/downloadVideo/'+this.form.fid.value">下载视频</button>
</form>
<img id="shown" alt="">
</body></html>
