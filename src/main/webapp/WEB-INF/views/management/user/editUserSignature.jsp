<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>个人签名</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>个人签名</h1>
<p><img id="signature" alt="签名" style="max-height:120px" <c:if test="${not empty signatureUrl}">src="${ctx}/<c:out value='${signatureUrl}'/>"</c:if>></p>
<form id="uploadForm"><input type="file" name="file" accept="image/*" required> <button type="submit">上传签名图片</button></form>
<form id="signatureForm">
    <input type="hidden" name="userSignatureUrl" value="<c:out value='${signatureUrl}'/>">
    <button type="submit">保存</button> <button type="button" onclick="clearSignature()">清除签名</button>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('signatureForm');
document.getElementById('uploadForm').addEventListener('submit', function (e) {
    e.preventDefault();
    fetch(wcp.ctx + '/management/user/uploadUserSignature', {method: 'POST', body: new FormData(this)})
        .then(function (r) { return r.json(); })
        .then(function (d) {
            if (wcp.show(d, '签名图片已上传，保存后生效').success) {
                form.userSignatureUrl.value = d.result.fileName;
                document.getElementById('signature').src = wcp.ctx + '/' + d.result.fileName;
            }
        });
});
function clearSignature() {
    form.userSignatureUrl.value = '';
    document.getElementById('signature').removeAttribute('src');
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/user/saveUserSignature', wcp.values(this)).then(function (d) { wcp.show(d, '已保存'); });
});
</script>
</body>
</html>
