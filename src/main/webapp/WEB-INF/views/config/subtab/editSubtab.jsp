<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑页签</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑页签 <c:out value="${moduleName}"/></h1>
<form id="subtabForm">
    <input type="hidden" name="subtabId" value="${subtab.subtabId}">
    <input type="hidden" name="moduleId" value="${moduleId}">
    <input type="hidden" name="moduleName" value="<c:out value='${moduleName}'/>">
    <input type="hidden" id="permissionId" value="${permissionId}">
    <input type="hidden" id="parentId" value="${empty parentId ? -1 : parentId}">
    <p><label>页签名称 <input name="subtabName" value="<c:out value='${subtab.subtabName}'/>" required></label>
        <label>页签标识 <input name="subtabIdentify" value="<c:out value='${subtab.subtabIdentify}'/>" required></label>
        <label>排序 <input name="sortNum" type="number" value="${subtab.sortNum}"></label></p>
    <p><label>页签类型 <select name="subtabType">
        <option value="0" ${subtab.subtabType == '0' ? 'selected' : ''}>视图</option>
        <option value="1" ${subtab.subtabType == '1' ? 'selected' : ''}>表单</option>
        <option value="2" ${subtab.subtabType == '2' ? 'selected' : ''}>报表</option>
        <option value="3" ${subtab.subtabType == '3' ? 'selected' : ''}>自定义地址</option></select></label></p>
    <p><label>目标模块ID <input name="targetModuleId" id="targetModuleId" value="${subtab.targetModuleId}" onchange="loadTargets()"></label>
        <label>目标模块名称 <input name="targetModuleName" value="<c:out value='${subtab.targetModuleName}'/>"></label></p>
    <p><label>视图 <select name="viewId" id="viewId"><option value="${subtab.viewId}">${subtab.viewId}</option></select></label>
        <label>表单 <select name="formId" id="formId"><option value="${subtab.formId}">${subtab.formId}</option></select></label>
        <label>报表ID <input name="reportId" value="${subtab.reportId}"></label></p>
    <p><label>地址 <input name="url" size="60" value="<c:out value='${subtab.url}'/>"></label></p>
    <p><label>关联类型 <select name="relationType">
        <option value="0" ${subtab.relationType == '0' ? 'selected' : ''}>字段关联</option>
        <option value="1" ${subtab.relationType == '1' ? 'selected' : ''}>SQL表达式</option></select></label>
        <label>关联列(逗号分隔) <input name="relationColumns" value="<c:out value='${subtab.relationColumns}'/>"></label>
        <label>目标列(逗号分隔) <input name="targetColumns" value="<c:out value='${subtab.targetColumns}'/>"></label></p>
    <p><label>SQL表达式 <input name="sqlExpression" size="60" value="<c:out value='${subtab.sqlExpression}'/>"></label>
        <label><input type="checkbox" name="enableExpression" value="true" data-off="false" ${subtab.enableExpression ? 'checked' : ''}> 启用表达式</label>
        <label>显示表达式 <input name="displayExpression" value="<c:out value='${subtab.displayExpression}'/>"></label></p>
    <p><label>附加条件 <input name="sqlWhere" size="60" value="<c:out value='${subtab.sqlWhere}'/>"></label>
        <label><input type="checkbox" name="showInCreate" value="true" data-off="false" ${subtab.showInCreate ? 'checked' : ''}> 新建时显示</label></p>
    <p><label><input type="checkbox" name="enablePermission" value="true" data-off="false" ${subtab.enablePermission ? 'checked' : ''}> 启用权限</label>
        <label>权限标识 <input name="permissionName" id="permissionName" size="50" value="<c:out value='${subtab.permissionName}'/>"></label>
        <button type="button" onclick="generatePermission()">生成权限</button></p>
    <button type="submit">保存</button> <a href="${ctx}/config/subtab?moduleId=${moduleId}">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('subtabForm');
function get(url) { return fetch(wcp.ctx + url).then(function (r) { return r.json(); }); }
function fill(select, list, idField, nameField) {
    var current = select.value;
    select.innerHTML = '<option value=""></option>' + list.map(function (r) {
        return '<option value="' + r[idField] + '"' + (String(r[idField]) === current ? ' selected' : '') + '>' + wcp.esc(r[nameField]) + '</option>';
    }).join('');
}
function loadTargets() {
    var m = form.targetModuleId.value || form.moduleId.value;
    if (!m) { return; }
    get('/config/view/getViewListByModuleId?moduleId=' + m).then(function (l) { fill(form.viewId, l, 'viewId', 'viewName'); });
    wcp.post('/config/form/getFormListForSelect', {moduleId: m}).then(function (l) { fill(form.formId, l, 'formId', 'formName'); });
}
loadTargets();
function generatePermission() {
    get('/config/subtab/generatePermission?moduleId=' + form.moduleId.value).then(function (d) {
        if (wcp.show(d, '已生成权限').success) {
            document.getElementById('permissionName').value = d.result.permissionName + '.' + form.subtabIdentify.value;
            document.getElementById('parentId').value = d.result.parentId;
        }
    });
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    var v = wcp.values(form);
    get('/config/subtab/subtabIdentifyCount?' + new URLSearchParams({subtabId: v.subtabId, subtabIdentify: v.subtabIdentify})).then(function (free) {
        if (!free) { document.getElementById('message').textContent = '页签标识已存在'; return; }
        var q = new URLSearchParams({permissionId: document.getElementById('permissionId').value, parentId: document.getElementById('parentId').value});
        wcp.postJson('/config/subtab/saveSubtab?' + q, v).then(function (d) {
            if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/subtab?moduleId=' + v.moduleId; }
        });
    });
});
</script>
</body>
</html>
