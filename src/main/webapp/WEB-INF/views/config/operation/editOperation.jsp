<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑操作</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑操作 <c:out value="${moduleName}"/></h1>
<form id="operationForm">
    <input type="hidden" name="operationId" value="${operation.operationId}">
    <input type="hidden" name="moduleId" value="${moduleId}">
    <input type="hidden" name="moduleName" value="<c:out value='${moduleName}'/>">
    <input type="hidden" name="enableSystemOperation" value="${operation.enableSystemOperation}">
    <input type="hidden" id="permissionId" value="${permissionId}">
    <input type="hidden" id="parentId" value="${parentId}">
    <p><label>操作标识 <input name="operationName" value="<c:out value='${operation.operationName}'/>" required></label></p>
    <p><label>显示名称 <input name="displayName" value="<c:out value='${operation.displayName}'/>" required></label></p>
    <p><label>操作位置 <select name="operationPosition">
        <option value="0" ${operation.operationPosition == '0' ? 'selected' : ''}>列表</option>
        <option value="1" ${operation.operationPosition == '1' ? 'selected' : ''}>表单</option></select></label>
        <label>操作类型 <select name="operationType">
        <option value="0" ${operation.operationType == '0' ? 'selected' : ''}>打开页面</option>
        <option value="1" ${operation.operationType == '1' ? 'selected' : ''}>执行后台事务</option></select></label></p>
    <p><label>图标 <input name="operationIcon" id="operationIcon" value="<c:out value='${operation.operationIcon}'/>"></label>
        <a href="javascript:void(0)" onclick="wcp.pick('/general/selectIcon?multiSelect=false', function (items) { operationIcon.value = items.map(function (i) { return i.id; }).join(','); })">选择图标</a>
        <label>样式 <input name="operationCss" value="<c:out value='${operation.operationCss}'/>"></label></p>
    <p><label><input type="checkbox" name="enablePermission" value="true" data-off="false" ${operation.enablePermission ? 'checked' : ''}> 启用权限</label>
        <label>权限标识 <input name="permissionName" id="permissionName" size="50" value="<c:out value='${operation.permissionName}'/>"></label>
        <button type="button" onclick="generatePermission()">生成权限</button></p>
    <p><label><input type="checkbox" name="enableCustomPermission" value="true" data-off="false" ${operation.enableCustomPermission ? 'checked' : ''}> 自定义权限校验</label>
        <label>校验脚本 <input name="verificationExpression" size="50" value="<c:out value='${operation.verificationExpression}'/>"></label></p>
    <p><label>页面打开方式 <select name="pageOpenMode">
        <option value="0" ${operation.pageOpenMode == '0' ? 'selected' : ''}>弹出窗口</option>
        <option value="1" ${operation.pageOpenMode == '1' ? 'selected' : ''}>新页签</option></select></label>
        <label>页面地址 <input name="pageUrl" size="50" value="<c:out value='${operation.pageUrl}'/>"></label></p>
    <p><label>需要选择数据 <select name="needSelectData">
        <option value="0" ${operation.needSelectData == '1' ? '' : 'selected'}>否</option>
        <option value="1" ${operation.needSelectData == '1' ? 'selected' : ''}>是</option></select></label>
        <label>允许多选 <select name="allowSelectMultipleData">
        <option value="0" ${operation.allowSelectMultipleData == '1' ? '' : 'selected'}>否</option>
        <option value="1" ${operation.allowSelectMultipleData == '1' ? 'selected' : ''}>是</option></select></label></p>
    <p><label>操作前脚本 <input name="operationFrontMethod" size="50" value="<c:out value='${operation.operationFrontMethod}'/>"></label></p>
    <p><label>操作后脚本 <input name="operationAfterMethod" size="50" value="<c:out value='${operation.operationAfterMethod}'/>"></label></p>
    <p><label>后台事务类型 <select name="affairType">
        <option value="0" ${operation.affairType == '0' ? 'selected' : ''}>插件方法</option>
        <option value="1" ${operation.affairType == '1' ? 'selected' : ''}>Nashorn表达式</option>
        <option value="2" ${operation.affairType == '2' ? 'selected' : ''}>SQL语句</option></select></label>
        <label>方法名 <input name="methodName" value="<c:out value='${operation.methodName}'/>"></label></p>
    <p><label>Nashorn表达式<br><textarea name="nashornExpression" rows="3" cols="80"><c:out value="${operation.nashornExpression}"/></textarea></label></p>
    <p><label>SQL语句<br><textarea name="sqlStatement" rows="3" cols="80"><c:out value="${operation.sqlStatement}"/></textarea></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/operation?moduleId=${moduleId}">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('operationForm');
function generatePermission() {
    fetch(wcp.ctx + '/config/operation/generatePermission?moduleId=' + form.moduleId.value).then(function (r) { return r.json(); }).then(function (d) {
        if (wcp.show(d, '已生成权限').success) {
            document.getElementById('permissionName').value = d.result.permissionName + '.' + form.operationName.value;
            document.getElementById('parentId').value = d.result.parentId;
        }
    });
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    var v = wcp.values(form);
    fetch(wcp.ctx + '/config/operation/operationNameCount?' + new URLSearchParams({operationId: v.operationId, operationName: v.operationName, moduleId: v.moduleId}))
        .then(function (r) { return r.json(); }).then(function (free) {
            if (!free) { document.getElementById('message').textContent = '该模块已有同名操作'; return; }
            var q = new URLSearchParams({permissionId: document.getElementById('permissionId').value, parentId: document.getElementById('parentId').value});
            wcp.postJson('/config/operation/saveOperation?' + q, v).then(function (d) {
                if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/operation?moduleId=' + v.moduleId; }
            });
        });
});
</script>
</body>
</html>
