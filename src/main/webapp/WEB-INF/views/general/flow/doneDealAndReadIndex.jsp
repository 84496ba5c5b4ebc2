<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>已办已阅</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>已办已阅</h1>
<p id="message"></p>
<h2>已办</h2>
<c:set var="gridId" value="1"/><c:set var="gridUrl" value="/flow/getDoneDealList"/><c:set var="gridMode" value="view"/><c:set var="gridParams" value="{type: 0}"/>
<%@ include file="/WEB-INF/views/general/flow/taskGrid.jspf" %>
<h2>已阅</h2>
<c:set var="gridId" value="2"/><c:set var="gridUrl" value="/flow/getDoneReadList"/><c:set var="gridMode" value="readDone"/><c:set var="gridParams" value="{type: 0}"/>
<%@ include file="/WEB-INF/views/general/flow/taskGrid.jspf" %>
</body>
</html>
