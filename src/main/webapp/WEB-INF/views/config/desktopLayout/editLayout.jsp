<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="backUrl" value="${ctx}/config/desktopLayout"/>
<c:set var="designUrl" value="/config/desktopLayout/editDesign"/>
<c:set var="layoutType" value=""/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑桌面布局</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑桌面布局</h1>
<%@ include file="layoutForm.jspf" %>
</body>
</html>
