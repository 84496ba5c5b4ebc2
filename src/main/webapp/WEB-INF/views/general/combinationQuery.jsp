<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>组合查询</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>组合查询</h1>
<table id="conditions" border="1"><tr><th>字段</th><th>条件</th><th>值</th></tr></table>
<p><button onclick="addRow()">添加条件</button> <button onclick="query()">查询</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<template id="row"><tr>
    <td><select name="columnName"><c:forEach items="${columnList}" var="col">
        <option value="<c:out value='${col.columnName}'/>"><c:out value="${col.displayName}"/></option></c:forEach></select></td>
    <td><select name="selectCondition"><option>=</option><option>!=</option><option>&gt;</option><option>&gt;=</option>
        <option>&lt;</option><option>&lt;=</option><option value="like">包含</option><option value="not like">不包含</option></select></td>
    <td><input name="searchValue"></td></tr></template>
<script>
var viewId = '<c:out value="${param.viewId}"/>', grid;
var cols = [<c:forEach items="${columnList}" var="col">{field: '<c:out value="${col.columnName}"/>', title: '<c:out value="${col.displayName}"/>'},</c:forEach>];
function addRow() { document.getElementById('conditions').appendChild(document.getElementById('row').content.cloneNode(true)); }
function conditions() {
    return Array.prototype.map.call(document.querySelectorAll('#conditions tr'), function (tr) {
        var o = {};
        tr.querySelectorAll('[name]').forEach(function (e) { o[e.name] = e.value; });
        return o;
    }).filter(function (o) { return o.columnName; });
}
/* the list page that opened this one takes the conditions; opened alone, the rows show here */
function query() {
    var p = {combinationConditions: JSON.stringify(conditions())};
    if (window.opener && window.opener.grid) { window.opener.grid.load(p); window.close(); return; }
    if (grid) { grid.load(p); } else { grid = wcp.grid('list', '/general/getBusinessDatas', 'id', cols, Object.assign({viewId: viewId}, p)); }
}
addRow();
</script>
</body>
</html>
