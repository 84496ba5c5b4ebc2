<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新增表单</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>新增表单</h1>
<form id="formForm">
<%@ include file="formFields.jspf" %>
    <button type="submit">保存并设计</button> <a href="${ctx}/config/module/configModule?moduleId=${form.moduleId}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('formForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/form/saveForm', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/form/designForm?formId=' + d.result.formId; }
    });
});
</script>
</body>
</html>
