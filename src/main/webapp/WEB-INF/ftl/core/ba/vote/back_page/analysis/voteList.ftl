<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票分析</title><script src="/static/list.js"></script>
<script>
/* opens a chart of the checked votes */
function chart(url) {
	var ids = checkedIds('votes');
	if (ids) location = url + ids;
}
/* fills each vote's total tickets */
document.addEventListener('DOMContentLoaded', function () {
	document.querySelectorAll('td[data-total]').forEach(function (td) {
		fetch('/system/voteBack/analysis/getTotalWeightByVoteId.do?id=' + td.dataset.total).then(function (r) { return r.text(); })
			.then(function (text) { td.textContent = text; });
	});
});
</script></head>
<body>
<h1>投票分析</h1>
<p><a href="/system/voteBack/vote.do">投票管理</a></p>
<table id="votes" border="1">
<tr><th></th><th>投票</th><th>总票数</th><th>图表</th></tr>
<#list votes as v>
<tr><td><input type="checkbox" name="sel" value="${v.id}"></td><td>${v.name}</td><td data-total="${v.id}"></td>
<td><a href="/system/voteBack/voteOption/showtVoteOptionPieChart.do?id=${v.id}">饼图</a>
<a href="/system/voteBack/voteOption/showtVoteOptionXYLineChartByVoteId.do?id=${v.id}">各选项折线图</a>
<a href="/system/voteBack/voteOption/list.html?voteId=${v.id}">选项</a></td></tr>
</#list>
</table>
<p>选中的投票：<button type="button" onclick="chart('/system/voteBack/voteOption/showtVoteOptionBarChart.do?ids=')">柱状图对比</button>
<button type="button" onclick="chart('/system/voteBack/vote/showtVoteXYLineChart.do?voteIds=')">折线图对比</button></p>
</body></html>
