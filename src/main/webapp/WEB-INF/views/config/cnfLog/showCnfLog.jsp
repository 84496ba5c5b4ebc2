<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>配置日志</title></head>
<body>
<h1>配置日志</h1>
<table border="1">
    <tr><th>时间</th><td><c:out value="${dateTime}"/></td></tr>
    <tr><th>功能模块</th><td><c:out value="${cnfLog.moduleName}"/></td></tr>
    <tr><th>操作</th><td><c:out value="${cnfLog.operateType}"/></td></tr>
    <tr><th>动作</th><td><c:out value="${cnfLog.action}"/></td></tr>
    <tr><th>请求地址</th><td><c:out value="${cnfLog.url}"/></td></tr>
    <tr><th>请求参数</th><td><c:out value="${cnfLog.param}"/></td></tr>
    <tr><th>操作人</th><td><c:out value="${cnfLog.operateName}"/></td></tr>
    <tr><th>IP</th><td><c:out value="${cnfLog.ipAddress}"/></td></tr>
</table>
<p><a href="${ctx}/config/cnfLog">返回</a></p>
</body>
</html>
