<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文档</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<div id="formData">${editFormDataHtml}</div>
<p><button onclick="save()">保存</button></p>
<p id="message"></p>
<script>
var formId = '<c:out value="${param.formId}"/>', keyId = '<c:out value="${empty param.keyId ? 0 : param.keyId}"/>';
/* the token that opened the page signed in this session, so the document calls go without it */
function save() {
    var o = {};
    document.querySelectorAll('#formData [name]').forEach(function (e) {
        if ((e.type === 'checkbox' || e.type === 'radio') && !e.checked) { return; }
        o[e.name] = e.value;
    });
    var url = keyId !== '0' ? '/api/general/uploadDoc?formId=' + formId + '&keyId=' + keyId : '/api/general/addDoc?formId=' + formId;
    wcp.postJson(url, {formData: o}).then(function (d) {
        if (wcp.show(d, '已保存').success && d.result && d.result.keyId) { keyId = String(d.result.keyId); }
    });
}
</script>
</body>
</html>
