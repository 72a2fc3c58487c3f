<#-- the votes of the model as a table; included by the pages that get "votes" -->
<table border="1">
<tr><th>名称</th><th>开始时间</th><th>结束时间</th><th>每地址每天票数</th><th>方式</th><th>参与</th><th></th></tr>
<#list votes as v>
<tr><td>${v.name}</td><td>${(v.startTime?datetime)!}</td><td>${(v.endTime?datetime)!}</td><td>${v.numDayIp}</td>
<td><#if (v.voteWay!0) == 1>单选<#elseif (v.voteWay!0) == 2>多选</#if></td>
<td><#if (v.joinMode!-1) == 0>匿名<#elseif (v.joinMode!-1) == 1>留言<#elseif (v.joinMode!-1) == 2>平台</#if></td>
<td><a href="/system/voteBack/voteOption/list.html?voteId=${v.id}">选项</a> <a href="/ba/vote/detail?id=${v.id}">前台</a></td></tr>
</#list>
</table>
