<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>办理历史</title></head>
<body>
<h1>办理历史</h1>
<table border="1">
<tr><th>步骤</th><th>办理人</th><th>开始</th><th>完成</th><th>操作</th><th>意见</th></tr>
<c:forEach var="h" items="${historyList}">
<tr><td><c:out value="${h.taskName}"/></td><td><c:out value="${h.assigneeUserName}"/></td>
    <td><fmt:formatDate value="${h.startTime}" pattern="yyyy-MM-dd HH:mm"/></td><td><fmt:formatDate value="${h.endTime}" pattern="yyyy-MM-dd HH:mm"/></td>
    <td><c:out value="${h.actionName}"/><c:out value="${h.deleteReason}"/></td><td><c:out value="${h.approvalComment}"/></td></tr>
</c:forEach>
</table>
<p><a href="javascript:history.back()">返回</a></p>
</body>
</html>
