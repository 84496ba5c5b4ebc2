<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>PDF 签章</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>PDF 签章</h1>
<p><a target="_blank" href="${ctx}/general/viewFile?attachId=${attachId}">查看文件</a>
    <button onclick="wcp.post('/general/pdfSign', {attachId: '${attachId}'}).then(function (d) { wcp.show(d, '已签章，签章后的文件已加入附件'); })">签章</button></p>
<p id="message"></p>
</body>
</html>
