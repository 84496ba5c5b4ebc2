<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑流程</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑流程</h1>
<form id="flowForm">
    <input type="hidden" name="flowId" value="${flowDefinition.flowId}">
    <input type="hidden" name="moduleId" value="${flowDefinition.moduleId}">
    <p><label>流程名称 <input name="flowName" value="<c:out value='${flowDefinition.flowName}'/>" required></label></p>
    <p><label>表单ID <input name="formId" value="${flowDefinition.formId}"></label></p>
    <p><label>标题表达式 <input name="flowTitleExpression" size="60" value="<c:out value='${flowDefinition.flowTitleExpression}'/>"></label></p>
    <p><label>状态 <select name="flowState">
        <option value="1" ${flowDefinition.flowState == 1 ? 'selected' : ''}>发布</option>
        <option value="0" ${flowDefinition.flowState == 0 ? 'selected' : ''}>不发布</option></select></label></p>
    <p><label>流程类型 <input name="flowType" type="number" value="${flowDefinition.flowType}"></label></p>
    <p><label>拟稿单位 <input name="createUnit" value="<c:out value='${flowDefinition.createUnit}'/>"></label>
        <label>文件编号 <input name="fileCode" value="<c:out value='${flowDefinition.fileCode}'/>"></label>
        <label>紧急程度 <input name="emergencyDegreeCode" value="<c:out value='${flowDefinition.emergencyDegreeCode}'/>"></label></p>
    <p><label>终止监听器（类全名） <input name="flowTerminationListener" size="60" value="<c:out value='${flowDefinition.flowTerminationListener}'/>"></label></p>
    <p><label><input type="checkbox" name="enablePermission" value="true" data-off="false" ${flowDefinition.enablePermission ? 'checked' : ''}> 设置功能权限</label>
        <label>权限名 <input name="permissionName" id="permissionName" value="<c:out value='${flowDefinition.permissionName}'/>"></label>
        <button type="button" onclick="generatePermission()">生成权限名</button></p>
    <p><label>说明<br><textarea name="flowDescription" rows="3" cols="60"><c:out value="${flowDefinition.flowDescription}"/></textarea></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/flowDefinition?moduleId=${flowDefinition.moduleId}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('flowForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/flowDefinition/saveFlow', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/flowDefinition?moduleId=${flowDefinition.moduleId}'; }
    });
});
function generatePermission() {
    wcp.post('/config/flowDefinition/generatePermission', {moduleId: '${flowDefinition.moduleId}'}).then(function (d) {
        if (wcp.show(d).success) { permissionName.value = d.result.permissionName + '.' + Date.now().toString(36).toUpperCase(); }
    });
}
</script>
</body>
</html>
