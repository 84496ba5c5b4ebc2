<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑文件规则</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑文件规则：<c:out value="${importTemplateName}"/></h1>
<form id="ruleForm">
    <input type="hidden" name="ruleId" value="${fileRule.ruleId}">
    <input type="hidden" name="importTemplateId" value="${importTemplateId}">
    <p><label>规则名称 <input name="ruleName" value="<c:out value='${fileRule.ruleName}'/>" required></label></p>
    <p><label>规则类型 <input name="ruleType" type="number" value="${fileRule.ruleType}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/importTemplate/ruleConfigListShow?importTemplateId=${importTemplateId}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('ruleForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/importTemplate/saveRule', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/importTemplate/ruleConfigListShow?importTemplateId=${importTemplateId}'; }
    });
});
</script>
</body>
</html>
