<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="stream" value="${ctx}/general/${attachViewUrl}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${attach.physicalName}"/></title>
<script>
/* a download is checked by beforeDownloadAttach first, then streamed */
function download() {
    fetch('${ctx}/general/beforeDownloadAttach', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
        body: new URLSearchParams({attachId: '${attach.attachId}'})}).then(function (r) { return r.text(); }).then(function (t) {
            if (t === 'success') { location.href = '${ctx}/general/downloadAttach?attachId=${attach.attachId}'; } else { alert(t); }
        });
}
</script></head>
<body>
<h1><c:out value="${attach.physicalName}"/></h1>
<p><c:if test="${downloadPermission}"><a href="javascript:download()">下载</a></c:if>
    <c:if test="${printPermission}"><a href="javascript:window.print()">打印</a></c:if>
    <c:if test="${not empty attach.conversionFilePath && showOriginal != '1'}"><a href="${ctx}/general/viewFile?attachId=${attach.attachId}&showOriginal=1">原文件</a></c:if></p>
<c:if test="${enableWatermark && not empty watermarkText}"><p style="opacity:${empty watermarkTransparency ? 0.3 : watermarkTransparency};font-size:${empty watermarkFontsize ? 20 : watermarkFontsize}px"><c:out value="${watermarkText}"/></p></c:if>
<div>${pageoffice}</div>
</body>
</html>
