<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>字典值</title><script src="/static/list.js"></script></head>
<body>
<p><a href="/system/index.html">首页</a> | <a href="/system/dictionaryType/index">字典类型</a></p>
<h3>全部字典值</h3>
<table class="grid" id="dics" data-url="/system/dictionary/list" data-cols="dicname:字典值,diccode:编码,dataId:类型ID,orderby:排序,createtime:创建时间" data-edit="dicForm"></table>
<h3>按类型</h3>
<p>类型 <select class="types" onchange="var t=document.getElementById('byType');t.dataset.url='/system/dictionary/selectByTypeId/'+this.value;loadGrid(t,0)"><option value="none"></option></select></p>
<table class="grid" id="byType" data-url="/system/dictionary/selectByTypeId/none" data-cols="dicname:字典值,diccode:编码,orderby:排序" data-edit="dicForm"></table>
<h3>保存（点表格行带入，ID 空为新增）</h3>
<form class="ajax" id="dicForm" action="/system/dictionary/save">
	ID <input name="id" readonly size="34"> 类型 <select name="dataId" class="types"></select>
	字典值 <input name="dicname"> 编码 <input name="diccode"> 排序 <input name="orderby" size="4">
	<button>保存</button> <input type="reset" value="清空">
</form>
<form class="ajax" action="/system/dictionary/delete" onsubmit="this.id.value=checkedIds('dics')||checkedIds('byType')">
	<input type="hidden" name="id"><button>删除勾选的字典值</button>
</form>
<h3>组合框</h3>
<form onsubmit="combo(this);return false">
	<select name="api">
		<option value="/system/dictionary/getComboBoxByTypeName/">按类型名称</option>
		<option value="/system/dictionary/getComboBoxWithValueByTypeName/">按类型名称，值为编码</option>
		<option value="/system/dictionary/getComboBoxByTypeId/">按类型ID</option>
		<option value="/system/dictionary/getComboBoxWithValueByTypeId/">按类型ID，值为编码</option>
		<option value="/dictionary/getComboBoxByTypeName/">公开：按类型名称</option>
	</select>
	<input name="key"> <button>加载</button> <select id="combo"></select> <span id="comboMsg"></span>
</form>
<script>
fetch('/system/dictionaryType/list?pageSize=1000').then(function (r) { return r.json(); }).then(function (j) {
	j.rows.forEach(function (t) { document.querySelectorAll('select.types').forEach(function (s) { s.add(new Option(t.name, t.id)); }); });
});
function combo(f) {
	fetch(f.api.value + encodeURIComponent(f.key.value), { headers: { 'X-Requested-With': 'XMLHttpRequest' } }).then(function (r) { return r.json(); }).then(function (j) {
		var s = document.getElementById('combo');
		s.innerHTML = '';
		if (Array.isArray(j)) j.forEach(function (o) { s.add(new Option(o.text, o.value)); });
		document.getElementById('comboMsg').textContent = JSON.stringify(j);
	});
}
</script>
</body></html>
