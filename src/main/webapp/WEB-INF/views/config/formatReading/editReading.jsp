<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="mid" value="${empty reading.moduleId ? moduleId : reading.moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑阅读版式</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑阅读版式</h1>
<form id="readingForm">
    <input type="hidden" name="templateId" value="${reading.templateId}">
    <input type="hidden" name="moduleId" value="${mid}">
    <p>所属模块：<c:out value="${moduleName}"/></p>
    <p><label>模板名称 <input name="templateName" value="<c:out value='${reading.templateName}'/>" required></label></p>
    <p><label>数据源SQL（$keyId 为数据主键）<br><textarea name="dataSource" rows="3" cols="80"><c:out value="${reading.dataSource}"/></textarea></label></p>
    <p><label>模板内容（Velocity，$dataMap.字段名、$attachMap、$basePath）<br><textarea name="templateContent" rows="15" cols="80"><c:out value="${reading.templateContent}"/></textarea></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/reading?moduleId=${mid}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('readingForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/reading/saveReading', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/reading?moduleId=${mid}'; }
    });
});
</script>
</body>
</html>
