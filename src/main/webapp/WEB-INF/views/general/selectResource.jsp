<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择资源</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择：<c:out value="${resourceColumn.displayName}"/></h1>
<p><input id="searchText"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="choose()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var names = '<c:out value="${columnNames}"/>'.split(','), titles = '<c:out value="${columnTitles}"/>'.split(',');
/* form field -> resource column */
var columnMaps = {<c:forEach items="${columnMaps}" var="m">'<c:out value="${m.key}"/>': '<c:out value="${m.value}"/>',</c:forEach>};
var rows = [];
var grid = wcp.grid('list', '/general/getResourceList', names[0], names.map(function (n, i) { return {field: n, title: titles[i] || n}; }),
    {formColumnId: '${resourceColumn.formColumnId}', targetViewId: '${targetViewId}', customSql: '<c:out value="${customSql}"/>'});
var load = grid.load;
grid.load = function (extra) { return load(extra).then(function (d) { rows = d.rows || []; return d; }); };
grid.load();
/* the chosen row's values go into the form that opened this page */
function choose() {
    var picked = grid.selected()[0];
    var row = rows.filter(function (r) { return String(r[names[0]]) === picked; })[0];
    if (!row) { wcp.show({success: false, error: {message: '请选择一条'}}); return; }
    var doc = window.opener ? window.opener.document : document;
    Object.keys(columnMaps).forEach(function (local) {
        var e = doc.querySelector('[name="' + local + '"]');
        if (e) { e.value = row[columnMaps[local]] == null ? '' : row[columnMaps[local]]; }
    });
    if (window.opener) { window.close(); } else { wcp.show({}, '已选择'); }
}
</script>
</body>
</html>
