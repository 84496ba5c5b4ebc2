<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="backUrl" value="${ctx}/desktop"/>
<c:set var="designUrl" value="/config/desktopLayout/editPersonalDesign"/>
<c:set var="layoutType" value="personal"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>个人桌面布局</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>个人桌面布局</h1>
<%@ include file="layoutForm.jspf" %>
</body>
</html>
