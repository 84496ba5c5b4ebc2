<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导出</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>导出：<c:out value="${tableName}"/></h1>
<form method="post" action="${ctx}/general/exportExcel">
    <input type="hidden" name="viewId" value="${viewId}">
    <input type="hidden" name="operationId" value="<c:out value='${param.operationId}'/>">
    <input type="hidden" name="subtabId" value="${subtabId}">
    <input type="hidden" name="relationTableId" value="${relationTableId}">
    <input type="hidden" name="relationKeyId" value="${relationKeyId}">
    <input type="hidden" name="exportType" value="<c:out value='${exportType}'/>">
    <p>范围：<label><input type="radio" name="page" value="0" checked onclick="rows.value=0">全部</label>
        <label><input type="radio" name="page" value="${empty pageNum ? 1 : pageNum}" onclick="rows.value='${empty pageSize ? 20 : pageSize}'">当前页</label>
        <input type="hidden" name="rows" id="rows" value="0">
        <label>或记录id <input name="ids" value="<c:out value='${param.ids}'/>"></label></p>
    <p>列：<label><input type="radio" name="columnType" value="0" checked>视图列</label>
        <label><input type="radio" name="columnType" value="1">表的全部列</label></p>
    <p>格式：<label><input type="radio" name="fileType" value="0" checked>Excel</label>
        <label><input type="radio" name="fileType" value="1">XML</label></p>
    <c:if test="${not empty viewSubtabList}"><p>同时导出子表：<c:forEach items="${viewSubtabList}" var="s">
        <label><input type="checkbox" name="exportSubtabIds" value="${s.subtabId}"><c:out value="${s.subtabName}"/></label></c:forEach></p></c:if>
    <button type="submit">导出</button> <a href="${ctx}/general/list?viewId=${viewId}">返回</a>
</form>
</body>
</html>
