<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑分类字段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑分类字段</h1>
<c:set var="col" value="${navigationClassificationColumn}"/>
<form id="columnForm">
    <input type="hidden" name="classificationColumnId" value="${col.classificationColumnId}">
    <input type="hidden" name="classificationId" value="${col.classificationId}">
    <p><label>字段 <input name="columnName" value="<c:out value='${col.columnName}'/>" required></label>
        <label>显示名称 <input name="displayName" value="<c:out value='${col.displayName}'/>"></label></p>
    <p><label>条件 <select name="selectCondition">
            <c:forEach var="op" items="=,<>,>,>=,<,<=,like">
                <option value="<c:out value='${op}'/>" ${col.selectCondition == op ? 'selected' : ''}><c:out value="${op}"/></option></c:forEach></select></label>
        <label>值 <input name="defaultValue" value="<c:out value='${col.defaultValue}'/>"></label></p>
    <p><label>排序方式 <select name="sortType">
            <option value="asc" ${col.sortType == 'desc' ? '' : 'selected'}>升序</option>
            <option value="desc" ${col.sortType == 'desc' ? 'selected' : ''}>降序</option></select></label>
        <label>排序 <input name="sortNum" type="number" value="${col.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/navigationClassification?moduleId=<c:out value='${param.moduleId}'/>">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('columnForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/classificationColumn/saveSingleClassificatnColumn', wcp.values(this)).then(function (d) { wcp.show(d, '已保存'); });
});
</script>
</body>
</html>
