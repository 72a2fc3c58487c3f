/*
 * The one shared script of the list screens.
 * <table class="grid" data-url="/x/list" data-cols="name:名称,code:编码" [data-form="f"] [data-key="id"] [data-edit="f2"]>
 *   loads the JSON of data-url (paged with pageIndex/pageSize, plus the fields of form data-form) into the table;
 *   rows may come as an array, as {rows, total} or as {data}; nested "children" are shown indented;
 *   clicking a row copies its values into the form data-edit.
 * <form class="ajax" action="/x/save">: posted in the background; the reply is shown in the form and the grids reload.
 */
function gridCell(v) {
	if (v === null || v === undefined) return '';
	return typeof v === 'object' ? JSON.stringify(v) : String(v);
}
function loadGrid(table, pageIndex) {
	var params = new URLSearchParams();
	if (table.dataset.form) new FormData(document.getElementById(table.dataset.form)).forEach(function (v, k) { if (v !== '') params.append(k, v); });
	table.dataset.page = pageIndex || 0;
	params.set('pageIndex', table.dataset.page);
	params.set('pageSize', table.dataset.size || 10);
	var url = table.dataset.url + (table.dataset.url.indexOf('?') < 0 ? '?' : '&') + params;
	fetch(url, { headers: { 'X-Requested-With': 'XMLHttpRequest' } }).then(function (r) { return r.json(); }).then(function (json) {
		var rows = Array.isArray(json) ? json : (json.rows || (Array.isArray(json.data) ? json.data : []));
		var cols = table.dataset.cols.split(',').map(function (c) { return c.split(':'); });
		var key = table.dataset.key || 'id', html = '<tr><th></th>';
		cols.forEach(function (c) { html += '<th>' + c[1] + '</th>'; });
		html += '</tr>';
		var list = [];
		(function flat(items, depth) { items.forEach(function (r) { list.push([r, depth]); if (r.children) flat(r.children, depth + 1); }); })(rows, 0);
		table._rows = list;
		list.forEach(function (e, i) {
			html += '<tr data-i="' + i + '"><td><input type="checkbox" name="sel" value="' + gridCell(e[0][key]) + '"></td>';
			cols.forEach(function (c, j) {
				var t = document.createElement('span');
				t.textContent = gridCell(e[0][c[0]]);
				html += '<td>' + (j === 0 ? '&nbsp;&nbsp;'.repeat(e[1]) : '') + t.innerHTML + '</td>';
			});
			html += '</tr>';
		});
		var total = json.total !== undefined ? json.total : list.length;
		html += '<tr><td colspan="' + (cols.length + 1) + '">共 ' + total + ' 条 <a href="#" data-p="-1">上一页</a> <a href="#" data-p="1">下一页</a></td></tr>';
		table.innerHTML = html;
	});
}
document.addEventListener('click', function (ev) {
	var table = ev.target.closest('table.grid');
	if (!table) return;
	if (ev.target.dataset.p) {
		ev.preventDefault();
		loadGrid(table, Math.max(0, Number(table.dataset.page) + Number(ev.target.dataset.p)));
		return;
	}
	var tr = ev.target.closest('tr[data-i]');
	if (tr && table.dataset.edit) {
		var row = table._rows[tr.dataset.i][0], form = document.getElementById(table.dataset.edit);
		Array.prototype.forEach.call(form.elements, function (el) { if (el.name && row[el.name] !== undefined && el.type !== 'file') el.value = gridCell(row[el.name]); });
	}
});
/* the ids checked in a grid, joined with commas */
function checkedIds(tableId) {
	return Array.prototype.map.call(document.querySelectorAll('#' + tableId + ' input[name=sel]:checked'), function (c) { return c.value; }).join(',');
}
function reloadGrids() {
	document.querySelectorAll('table.grid').forEach(function (t) { loadGrid(t, Number(t.dataset.page || 0)); });
}
document.addEventListener('submit', function (ev) {
	var form = ev.target;
	if (!form.classList.contains('ajax')) return;
	ev.preventDefault();
	fetch(form.action, { method: 'POST', body: new FormData(form), headers: { 'X-Requested-With': 'XMLHttpRequest' } })
		.then(function (r) { return r.text(); }).then(function (text) {
			var out = form.querySelector('.result');
			if (!out) { out = document.createElement('span'); out.className = 'result'; form.appendChild(out); }
			out.textContent = text;
			reloadGrids();
		});
});
document.addEventListener('DOMContentLoaded', reloadGrids);
