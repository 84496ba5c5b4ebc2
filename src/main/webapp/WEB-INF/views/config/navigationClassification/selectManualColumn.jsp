<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择分类字段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择分类字段</h1>
<p>勾选的字段以“字段 条件 值”筛选该分类下的数据；自定义条件一行填SQL条件。</p>
<table id="columns" border="1">
    <tr><th></th><th>字段</th><th>显示名称</th><th>条件</th><th>值</th></tr>
    <c:forEach var="cc" items="${columnList}">
    <tr data-column="<c:out value='${cc.columnName}'/>" data-display="<c:out value='${cc.displayName}'/>">
        <td><input type="checkbox" ${empty cc.defaultValue ? '' : 'checked'}></td>
        <td><c:out value="${cc.columnName}"/></td><td><c:out value="${cc.displayName}"/></td>
        <td><select><c:forEach var="op" items="=,<>,>,>=,<,<=,like">
            <option value="<c:out value='${op}'/>" ${cc.selectCondition == op ? 'selected' : ''}><c:out value="${op}"/></option></c:forEach></select></td>
        <td><input value="<c:out value='${cc.defaultValue}'/>"></td></tr>
    </c:forEach>
</table>
<p><button onclick="save()">保存</button> <a href="${ctx}/config/navigationClassification?moduleId=${moduleId}">返回</a></p>
<p id="message"></p>
<script>
function save() {
    var list = Array.prototype.filter.call(document.querySelectorAll('#columns tr[data-column]'), function (tr) {
        return tr.querySelector('input[type=checkbox]').checked;
    }).map(function (tr) {
        return {columnName: tr.dataset.column, displayName: tr.dataset.display, selectCondition: tr.querySelector('select').value,
            defaultValue: tr.querySelector('td:last-child input').value};
    });
    wcp.postJson('/config/classificationColumn/saveClassificatnColumn?' + new URLSearchParams({classificationId: '<c:out value="${classificationId}"/>', moduleId: '${moduleId}'}), list)
        .then(function (d) { wcp.show(d, '已保存'); });
}
</script>
</body>
</html>
