<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑表单</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑表单</h1>
<c:if test="${not empty form.formId}"><p><a href="${ctx}/config/form/designForm?formId=${form.formId}">设计表单</a>
    <a href="${ctx}/config/form/editFormOperation?formId=${form.formId}">表单操作和页签</a>
    <a href="javascript:void(0)" onclick="setMain()">设为主表单</a>
    <a href="javascript:void(0)" onclick="removeForm()">删除表单</a></p></c:if>
<form id="formForm">
<%@ include file="formFields.jspf" %>
    <p><label>关联SQL <input name="relationSql" size="60" value="<c:out value='${form.relationSql}'/>"></label></p>
    <p><label>自定义样式<br><textarea name="customStyle" rows="3" cols="80"><c:out value="${form.customStyle}"/></textarea></label></p>
    <p><label>自定义脚本<br><textarea name="customJs" rows="3" cols="80"><c:out value="${form.customJs}"/></textarea></label></p>
    <p><label>自定义表达式<br><textarea name="customExpression" rows="3" cols="80"><c:out value="${form.customExpression}"/></textarea></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/module/configModule?moduleId=${form.moduleId}">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('formForm');
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/form/saveForm', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/module/configModule?moduleId=' + form.moduleId.value; }
    });
});
function setMain() {
    wcp.post('/config/form/setMainForm', {moduleId: form.moduleId.value, formId: form.formId.value}).then(function (d) { wcp.show(d, '已设为主表单'); });
}
function removeForm() {
    wcp.postJson('/config/form/deleteForm', [form.formId.value]).then(function (d) {
        if (wcp.show(d, '已删除').success) { location.href = wcp.ctx + '/config/module/configModule?moduleId=' + form.moduleId.value; }
    });
}
</script>
</body>
</html>
