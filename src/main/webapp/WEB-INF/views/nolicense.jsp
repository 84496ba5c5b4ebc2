<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>授权</title></head>
<body>
<h1>没有有效的授权</h1>
<p id="errorMessage"><c:out value="${errorMessage}"/></p>
<p>机器码：<code id="machineCode"><c:out value="${machineCode}"/></code></p>
<c:if test="${licenseInfo != null}">
    <p>授权单位：<c:out value="${licenseInfo.licenseCompany}"/>，到期日期：<c:out value="${licenseInfo.expiryDate}"/></p>
</c:if>
<form id="licenseForm">
    <input type="file" name="file" accept=".lic" required>
    <button type="submit">上传授权文件</button>
</form>
<p id="result"></p>
<script>
document.getElementById('licenseForm').addEventListener('submit', function (e) {
    e.preventDefault();
    fetch('${pageContext.request.contextPath}/config/setting/uploadLicenseFile', {method: 'POST', body: new FormData(this)})
        .then(function (r) { return r.json(); })
        .then(function (d) {
            document.getElementById('result').textContent = d.success ? '授权文件已上传' : (d.error ? d.error.message : '上传失败');
            if (d.success) { location.href = '${pageContext.request.contextPath}/index'; }
        });
});
</script>
</body>
</html>
