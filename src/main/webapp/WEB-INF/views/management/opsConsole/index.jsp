<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>SQL控制台</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>SQL控制台</h1>
<table><tr>
<td valign="top"><h3>表</h3><ul id="tables"></ul></td>
<td valign="top">
    <p><textarea id="sql" rows="6" cols="90" placeholder="SQL语句（一次一条，结果最多1000行）"></textarea></p>
    <p><button onclick="run('/ops/console/previewAffectedRows')">预估影响行数</button> <button onclick="run('/ops/console/execute')">执行</button></p>
    <p id="message"></p>
    <table id="rows" border="1"></table>
    <ul id="tree"></ul>
</td></tr></table>
<script>
function rows(list) {
    var cols = list.length ? Object.keys(list[0]) : [];
    document.getElementById('rows').innerHTML = '<tr>' + cols.map(function (c) { return '<th>' + wcp.esc(c) + '</th>'; }).join('') + '</tr>'
        + list.map(function (r) { return '<tr>' + cols.map(function (c) { return '<td>' + wcp.esc(r[c]) + '</td>'; }).join('') + '</tr>'; }).join('');
}
function run(url) {
    wcp.post(url, {sql: document.getElementById('sql').value}).then(function (d) {
        if (!wcp.show(d).success) { rows([]); return; }
        var r = d.result;
        if (typeof r === 'number') { wcp.show(d, r < 0 ? '无法预估影响行数' : '预计影响 ' + r + ' 行'); return; }
        wcp.show(d, r.statementKind + '：' + r.rowCount + ' 行，耗时 ' + r.durationMs + ' ms');
        rows(r.rows || []);
    });
}
function expand(name) {
    wcp.post('/ops/console/nodeChildren', {id: name}).then(function (nodes) {
        document.getElementById('tree').innerHTML = '<li>' + wcp.esc(name) + '<ul>' + nodes.map(function (n) {
            return '<li>' + wcp.esc(n.text) + '<ul>' + (n.children || []).map(function (c) { return '<li>' + wcp.esc(c.text) + '</li>'; }).join('') + '</ul></li>';
        }).join('') + '</ul></li>';
    });
    wcp.post('/ops/console/previewTable', {tableName: name}).then(function (d) {
        if (wcp.show(d, name + '：' + (d.result || []).length + ' 行').success) { rows(d.result); }
    });
}
wcp.post('/ops/console/listTables').then(function (d) {
    if (!wcp.show(d, '').success) { return; }
    document.getElementById('tables').innerHTML = d.result.map(function (t) {
        return '<li><a href="javascript:void(0)" onclick="expand(\'' + wcp.esc(t) + '\')">' + wcp.esc(t) + '</a></li>';
    }).join('');
});
</script>
</body>
</html>
