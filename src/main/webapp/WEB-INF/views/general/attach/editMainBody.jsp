<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>正文</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>正文<c:if test="${not empty fileName}">：<c:out value="${fileName}"/></c:if></h1>
<p><c:if test="${not empty fileUrl}"><a href="${ctx}/<c:out value='${fileUrl}'/>">打开正文</a></c:if>
    <c:if test="${attachId > 0}"><a href="${ctx}/general/downloadAttach?attachId=${attachId}">下载</a></c:if></p>
<c:if test="${isSave}">
<p>上传<c:out value="${attachId > 0 ? '修改后的' : ''}"/>正文：<input type="file" id="file"> <button onclick="upload()">保存</button></p>
</c:if>
<p id="message"></p>
<p id="templates"></p>
<script>
/* the body is edited in the user's office program: it goes back as a new upload, over the same attachment when there is one */
function upload() {
    var data = new FormData();
    data.append('file', document.getElementById('file').files[0]);
    fetch(wcp.ctx + '/general/uploadFile?moduleId=${moduleId}&tableId=${tableId}&keyId=${keyId}&attachId=${attachId}&attachType=1&autoSave=1',
        {method: 'POST', body: data}).then(function (r) { return r.json(); }).then(function (d) { wcp.show(d, '已保存'); });
}
var templates = <c:out value="${empty templateList ? '[]' : templateList}" escapeXml="false"/>;
if (templates.length) {
    document.getElementById('templates').innerHTML = '正文模板：' + templates.map(function (t) { return wcp.esc(t.templateName || t.uploadName); }).join('，');
}
</script>
</body>
</html>
