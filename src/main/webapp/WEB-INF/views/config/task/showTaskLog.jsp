<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务日志</title></head>
<body>
<h1>任务日志</h1>
<table border="1">
    <tr><th>任务</th><td><c:out value="${taskLog.taskName}"/></td></tr>
    <tr><th>时间</th><td><c:out value="${dateTime}"/></td></tr>
    <tr><th>动作</th><td><c:out value="${taskLog.action}"/></td></tr>
    <tr><th>操作</th><td><c:out value="${taskLog.operateType}"/></td></tr>
    <tr><th>结果</th><td><c:out value="${taskLog.message}"/></td></tr>
</table>
<p><a href="javascript:history.back()">返回</a></p>
</body>
</html>
