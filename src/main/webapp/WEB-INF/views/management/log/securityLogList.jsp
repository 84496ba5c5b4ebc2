<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="安全日志" scope="request"/>
<c:set var="listUrl" value="/management/log/getSecurityLogList" scope="request"/>
<c:set var="isAuditLog" value="2" scope="request"/>
<jsp:include page="logList.jsp"/>
