<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>高级查询</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>高级查询</h1>
<p>条件之间：<select id="groupOp"><option value="and">并且</option><option value="or">或者</option></select></p>
<table id="rules" border="1"><tr><th>字段</th><th>运算</th><th>值</th></tr></table>
<p><button onclick="addRow()">添加条件</button> <button onclick="query()">查询</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<template id="row"><tr>
    <td><select name="field"><c:forEach items="${columnList}" var="col">
        <option value="<c:out value='${col.columnName}'/>"><c:out value="${col.displayName}"/></option></c:forEach></select></td>
    <td><select name="op"><option value="equal">等于</option><option value="notequal">不等于</option><option value="greater">大于</option>
        <option value="greaterorequal">大于等于</option><option value="less">小于</option><option value="lessorequal">小于等于</option>
        <option value="contains">包含</option><option value="notcontains">不包含</option><option value="beginwith">开头是</option>
        <option value="endwith">结尾是</option></select></td>
    <td><input name="value"></td></tr></template>
<script>
var viewId = '<c:out value="${param.viewId}"/>', grid;
var cols = [<c:forEach items="${columnList}" var="col">{field: '<c:out value="${col.columnName}"/>', title: '<c:out value="${col.displayName}"/>'},</c:forEach>];
function addRow() { document.getElementById('rules').appendChild(document.getElementById('row').content.cloneNode(true)); }
/* one group of rules, as the view's AdvancedConditionVO reads it */
function conditions() {
    var op = document.getElementById('groupOp').value;
    var rules = Array.prototype.map.call(document.querySelectorAll('#rules tr'), function (tr) {
        var o = {logicOp: op};
        tr.querySelectorAll('[name]').forEach(function (e) { o[e.name] = e.value; });
        return o;
    }).filter(function (o) { return o.field; });
    return {op: op, children: rules};
}
function query() {
    var p = {advancedConditions: JSON.stringify(conditions())};
    if (window.opener && window.opener.grid) { window.opener.grid.load(p); window.close(); return; }
    if (grid) { grid.load(p); } else { grid = wcp.grid('list', '/general/getBusinessDatas', 'id', cols, Object.assign({viewId: viewId}, p)); }
}
addRow();
</script>
</body>
</html>
