<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>审批详情</title></head>
<body>
<h1>审批详情</h1>
<c:forEach var="part" items="leader,other">
<h2>${part == 'leader' ? '领导意见' : '其他意见'}</h2>
<table border="1"><tr><th>步骤</th><th>办理人</th><th>时间</th><th>意见</th></tr>
<c:forEach var="h" items="${part == 'leader' ? leaderHistoryList : otherHistoryList}">
<tr><td><c:out value="${h.taskName}"/></td><td><c:out value="${h.assigneeUserName}"/></td>
    <td><fmt:formatDate value="${h.endTime}" pattern="yyyy-MM-dd HH:mm"/></td><td><c:out value="${h.approvalComment}"/></td></tr>
</c:forEach></table>
</c:forEach>
</body>
</html>
