<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>测试</title></head>
<body>
<h1>测试</h1>
<p>keyId：<c:out value="${keyId}"/></p>
<p>processInstanceId：<c:out value="${processInstanceId}"/></p>
<p>taskId：<c:out value="${taskId}"/></p>
<p><a href="${ctx}/config/table">业务表管理</a></p>
</body>
</html>
