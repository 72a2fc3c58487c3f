<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>在线用户</title></head>
<body>
<#-- relative address: the page serves /system/user/ and /phone/user/ alike -->
<h1>在线用户</h1>
<table class="grid" data-url="currentloginuserlist" data-cols="name:姓名,phone:手机,organizationName:所属机构,loginIp:登录IP,loginDate:登录时间"></table>
<script src="/static/list.js"></script>
</body></html>
