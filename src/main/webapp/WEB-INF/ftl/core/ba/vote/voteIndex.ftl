<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票管理</title></head>
<body>
<h1>投票管理</h1>
<p><a href="/system/voteBack/vote/list.html">投票列表</a> | <a href="/system/voteBack/vote/list.do">全部投票</a> |
<a href="/system/voteBack/vote/addForm.html">新建投票</a> | <a href="/system/voteBack/vote/new.do">新建投票（表单）</a> |
<a href="/system/voteBack/voteHistory/list.do">投票记录</a> | <a href="/system/voteBack/voteActor/list.do">投票者</a> |
<a href="/system/voteBack/analysis/list.do">投票分析</a> | <a href="/system/voteBack/voteType/list.html">投票类型</a> |
<a href="/ba/vote/index">前台投票</a></p>
<#include "/core/ba/vote/back_page/vote/table.ftl">
</body></html>
