<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>办理与阅读记录</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>办理与阅读记录</h1>
<c:if test="${historyProcess == null}"><p>该文档没有流程。</p></c:if>
<c:if test="${historyProcess != null}">
<p>流程 <c:out value="${historyProcess.processInstanceName}"/>，拟稿人 <c:out value="${historyProcess.startUserName}"/>
    <a href="${ctx}/flow/showFlowDiagram?processInstanceId=${historyProcess.processInstanceId}">流程图</a></p>
</c:if>
<table id="list" border="1"></table>
<script>
wcp.post('/flow/getDealAndReadHistoryList', {moduleId: '${moduleId}', tableId: '${tableId}', keyId: '${keyId}'}).then(function (list) {
    document.getElementById('list').innerHTML = '<tr><th>步骤</th><th>办理人</th><th>类型</th><th>完成时间</th><th>意见</th></tr>' + list.map(function (h) {
        return '<tr><td>' + wcp.esc(h.taskName) + '</td><td>' + wcp.esc(h.assigneeUserName) + '</td><td>' + wcp.esc(h.recordType)
            + '</td><td>' + (h.endTime ? wcp.esc(new Date(h.endTime).toLocaleString()) : '') + '</td><td>' + wcp.esc(h.approvalComment) + '</td></tr>';
    }).join('');
});
</script>
</body>
</html>
