<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>日志详情</title></head>
<body>
<h1>日志详情</h1>
<table border="1">
    <tr><th>模块名称</th><td><c:out value="${log.moduleName}"/></td></tr>
    <tr><th>操作类型</th><td><c:out value="${log.operateType}"/></td></tr>
    <tr><th>动作</th><td><c:out value="${log.action}"/></td></tr>
    <tr><th>文档标题</th><td><c:out value="${log.documentTitle}"/></td></tr>
    <tr><th>操作人</th><td><c:out value="${log.operateName}"/></td></tr>
    <tr><th>操作时间</th><td><c:out value="${dateTime}"/></td></tr>
    <tr><th>ip地址</th><td><c:out value="${log.ipAddress}"/></td></tr>
    <tr><th>地址</th><td><c:out value="${log.url}"/></td></tr>
    <tr><th>参数</th><td><c:out value="${log.param}"/></td></tr>
</table>
<p><a href="javascript:history.back()">返回</a></p>
</body>
</html>
