<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>${vote.name}</title>
<script>
/* posts the ballot and shows the reply's msg (an empty reply means the ballot was not accepted) */
function castVote(form) {
	fetch(form.action, { method: 'POST', body: new URLSearchParams(new FormData(form)) }).then(function (r) { return r.text(); })
		.then(function (text) { document.getElementById('msg').textContent = text ? JSON.parse(text).msg : '请选择本投票的选项。'; });
	return false;
}
</script></head>
<body>
<h1>${vote.name}</h1>
<p>${(vote.startTime?datetime)!} 至 ${(vote.endTime?datetime)!}，<#if (vote.voteWay!0) == 2>可多选<#else>单选</#if>，每个地址每天可投 ${vote.numDayIp} 次。</p>
<form action="/ba/vote/do-vote" onsubmit="return castVote(this)">
<input type="hidden" name="voteId" value="${vote.id}">
<#list options as o>
<p><label><input type="<#if (vote.voteWay!0) == 2>checkbox<#else>radio</#if>" name="options" value="${o.id}"> ${o.name}</label>
（${o.tickctNum} 票）<#if o.imageUrl?has_content><br><img src="${o.imageUrl}" alt="${o.name}" height="120"></#if><#if o.description?has_content><br>${o.description}</#if></p>
</#list>
<button type="submit">投票</button> <span id="msg"></span>
</form>
<p><a href="/ba/vote/index">全部投票</a></p>
</body></html>
