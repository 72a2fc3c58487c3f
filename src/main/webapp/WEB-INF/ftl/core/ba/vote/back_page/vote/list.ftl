<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票列表</title><script src="/static/list.js"></script></head>
<body>
<h1>投票列表</h1>
<p><a href="/system/voteBack/vote.do">投票管理</a> | <a href="/system/voteBack/vote/addForm.html">新建投票</a></p>
<form id="filter" onsubmit="event.preventDefault(); reloadGrids()">
名称 <input name="name"> 开始不早于 <input name="startTime" placeholder="yyyy-MM-dd HH:mm:ss"> 结束不晚于 <input name="endTime" placeholder="yyyy-MM-dd HH:mm:ss">
<button type="submit">查询</button>
</form>
<table class="grid" id="grid" border="1" data-url="/system/voteBack/vote/listByPage.do" data-form="filter" data-edit="edit"
	data-cols="name:名称,startTime:开始时间,endTime:结束时间,numDayIp:每地址每天票数,voteWay:方式(1单选 2多选),joinMode:参与(0匿名 1留言 2平台)"></table>
<p>点一行，在下面修改；发布从现在开始，结束到现在为止。</p>
<form class="ajax" id="edit" action="/system/voteBack/vote/update.do">
<input type="hidden" name="id">
<#include "/core/ba/vote/back_page/vote/fields.ftl">
<button type="submit">修改</button>
</form>
<div>
<#list ["publish:发布", "end:结束", "delete:删除"] as a>
<form class="ajax" action="/system/voteBack/vote/${a?keep_before(":")}.do" style="display:inline" onsubmit="this.elements.id.value = document.getElementById('edit').elements.id.value">
<input type="hidden" name="id"><button type="submit">${a?keep_after(":")}</button></form>
</#list>
<button type="button" onclick="var id = document.getElementById('edit').elements.id.value; if (id) location = '/system/voteBack/voteOption/list.html?voteId=' + id">选项</button>
</div>
<#if votes??>
<h2>全部投票</h2>
<#include "/core/ba/vote/back_page/vote/table.ftl">
</#if>
</body></html>
