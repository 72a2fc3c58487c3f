<!DOCTYPE html>
<html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width"><title>终端检测</title></head>
<body>
<h1>终端检测</h1>
<p>手机：${isMoble}</p>
<p>android：${android}</p>
<p>ios：${ios}</p>
</body></html>
