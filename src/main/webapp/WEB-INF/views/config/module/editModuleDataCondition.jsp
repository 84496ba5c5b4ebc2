<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="back" value="${ctx}/config/moduleDataCondition/moduleDataConditionIndex?moduleId=${module.moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑数据权限条件</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑数据权限条件：<c:out value="${module.moduleName}"/></h1>
<form id="conditionForm">
    <input type="hidden" name="conditionId" value="${moduleDataCondition.conditionId}">
    <input type="hidden" name="moduleId" value="${module.moduleId}">
    <p><label>条件名称 <input name="conditionName" value="<c:out value='${moduleDataCondition.conditionName}'/>" required></label></p>
    <p><label>条件SQL<br><textarea name="conditionSql" rows="6" cols="80"><c:out value="${moduleDataCondition.conditionSql}"/></textarea></label></p>
    <button type="submit">保存</button> <a href="${back}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('conditionForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/moduleDataCondition/saveModuleDataCondition', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = '${back}'; }
    });
});
</script>
</body>
</html>
