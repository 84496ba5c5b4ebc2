<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单操作和页签</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>表单操作和页签 <c:out value="${form.formName}"/></h1>
<p><a href="${ctx}/config/form/designForm?formId=${form.formId}">返回设计</a></p>
<p id="message"></p>
<h2>操作</h2>
<p><a href="javascript:void(0)" onclick="wcp.pick('/config/operation/selectOperationIndex?multiSelect=true&operationPosition=1&moduleId=${form.moduleId}', function (items) { picked(items, 'operation'); })">添加操作</a>
    <button onclick="remove('/config/form/deleteFormOperation', operations)">删除</button>
    <button onclick="sort('/config/form/saveOperationSortNum?formId=' + formId, operations)">保存排序</button></p>
<table id="operations" border="1"></table>
<h2>页签</h2>
<p><a href="javascript:void(0)" onclick="wcp.pick('/config/subtab/selecSubtabIndex?multiSelect=true&moduleId=${form.moduleId}', function (items) { picked(items, 'subtab'); })">添加页签</a>
    <button onclick="remove('/config/form/deleteFormSubtab', subtabs)">删除</button>
    <button onclick="sort('/config/form/saveSubtabSortNum', subtabs)">保存排序</button></p>
<table id="subtabs" border="1"></table>
<script>
var formId = '${form.formId}';
function sortInput(r) { return '<input size="3" data-id="' + r.id + '" value="' + wcp.esc(r.sortNum) + '">'; }
var operations = wcp.grid('operations', '/config/form/getFormOperationByFormId', 'id', [
    {field: 'displayName', title: '操作'}, {field: 'operationName', title: '标识'}, {title: '排序', render: sortInput}], {formId: formId});
operations.id = 'operations';
var subtabs = wcp.grid('subtabs', '/config/form/getSubtabByFormId', 'id', [
    {field: 'subtabName', title: '页签'}, {field: 'subtabIdentify', title: '标识'}, {title: '排序', render: sortInput}], {formId: formId});
subtabs.id = 'subtabs';
/* Choices handed back by the operation and subtab pickers. */
function picked(rows, kind) {
    var ids = rows.map(function (r) { return r.id; });
    var url = kind === 'subtab' ? '/config/form/saveFormSubtab' : '/config/form/saveFormOperation';
    wcp.postJson(url + '?formId=' + formId, ids).then(function (d) { wcp.show(d); operations.load(); subtabs.load(); });
}
function remove(url, grid) { wcp.postJson(url, grid.selected()).then(function (d) { wcp.show(d); grid.load(); }); }
function sort(url, grid) {
    var list = Array.prototype.map.call(document.querySelectorAll('#' + grid.id + ' input[data-id]'), function (e) { return e.dataset.id + '_' + e.value; });
    wcp.postJson(url, list).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
