<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>投票选项</title><script src="/static/list.js"></script>
<script>
/* uploads the chosen picture and puts its path into the form's imageUrl */
function uploadPic(input) {
	var data = new FormData();
	data.append('pic', input.files[0]);
	fetch('/voteBack/upload/uploadPic.do', { method: 'POST', body: data }).then(function (r) { return r.json(); })
		.then(function (json) { input.form.elements.imageUrl.value = json.path[0]; });
}
</script></head>
<body>
<h1>投票选项：${vote.name}</h1>
<p><a href="/system/voteBack/vote/list.html">投票列表</a> | <a href="/ba/vote/detail?id=${vote.id}">前台</a> |
图表：<a href="/system/voteBack/voteOption/showtVoteOptionPieChart.do?id=${vote.id}">饼图</a>
<a href="/system/voteBack/voteOption/showtVoteOptionBarChart.do?ids=${vote.id}">柱状图</a>
<a href="/system/voteBack/voteOption/showtVoteOptionXYLineChartByVoteId.do?id=${vote.id}">各选项折线图</a></p>
<form id="filter" onsubmit="event.preventDefault(); reloadGrids()">
<input type="hidden" name="voteId" value="${vote.id}"> 名称 <input name="name"> <button type="submit">查询</button>
</form>
<table class="grid" id="grid" border="1" data-url="/system/voteBack/voteOption/listByPage.do" data-form="filter" data-edit="edit"
	data-cols="name:名称,sort:顺序,tickctNum:票数,imageUrl:图片,description:说明"></table>
<h2>新增选项</h2>
<form class="ajax" action="/system/voteBack/voteOption/add.do">
<input type="hidden" name="voteId" value="${vote.id}">
<p>名称 <input name="name" required> 顺序 <input name="sort" type="number" value="1"></p>
<p>图片 <input name="imageUrl"> <input type="file" accept="image/*" onchange="uploadPic(this)"></p>
<p>说明 <textarea name="description"></textarea></p>
<button type="submit">增加</button>
</form>
<h2>修改选中的选项（点一行）</h2>
<form class="ajax" id="edit" action="/system/voteBack/voteOption/update.do">
<input type="hidden" name="id">
<p>名称 <input name="name" required> 顺序 <input name="sort" type="number"></p>
<p>图片 <input name="imageUrl"> <input type="file" accept="image/*" onchange="uploadPic(this)"></p>
<p>说明 <textarea name="description"></textarea></p>
<button type="submit">修改</button>
</form>
<form class="ajax" action="/system/voteBack/voteOption/delete.do" onsubmit="this.elements.id.value = document.getElementById('edit').elements.id.value">
<input type="hidden" name="id"><button type="submit">删除选中的选项</button>
<a href="#" onclick="var id = document.getElementById('edit').elements.id.value; if (id) this.href = '/system/voteBack/voteOption/showtVoteOptionXYLineChartByVoteOptionId.do?id=' + id">选中选项的折线图</a>
</form>
</body></html>
