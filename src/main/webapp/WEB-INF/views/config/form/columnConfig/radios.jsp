<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="radios"/><c:set var="controlTitle" value="单选框"/>
<%@ include file="columnHead.jspf" %>
<%@ include file="dataSource.jspf" %>
<%@ include file="columnFoot.jspf" %>
