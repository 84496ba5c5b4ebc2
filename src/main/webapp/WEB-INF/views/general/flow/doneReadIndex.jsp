<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${title}"/></title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1><c:out value="${title}"/></h1>
<p id="message"></p>
<c:set var="gridId" value="1"/><c:set var="gridUrl" value="/flow/getDoneReadList"/><c:set var="gridMode" value="readDone"/><c:set var="gridParams" value="{type: ${type}}"/>
<%@ include file="/WEB-INF/views/general/flow/taskGrid.jspf" %>
</body>
</html>
