<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>阅读版式</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>阅读版式</h1>
<p><input id="searchText" placeholder="模板名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/reading/editReading?moduleId=<c:out value='${moduleId}'/>">新增</a> <button onclick="removeReadings()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<form action="${ctx}/general/viewFormatReading" target="_blank">
    <p>阅读：模板ID <input name="templateId" id="templateId" size="20"> 数据主键 <input name="keyId" size="20"> <button type="submit">打开</button></p>
</form>
<script>
var grid = wcp.grid('list', '/config/reading/getReadingPageList', 'templateId', [
    {field: 'templateName', title: '模板名称'}, {field: 'dataSource', title: '数据源SQL'}, {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/reading/editReading?templateId=' + r.templateId + '&moduleId=' + wcp.esc(r.moduleId) + '">编辑</a> '
            + '<a href="javascript:void(0)" onclick="templateId.value=\'' + r.templateId + '\'">阅读</a>';
    }}], {moduleId: '<c:out value="${moduleId}"/>'});
function removeReadings() {
    wcp.postJson('/config/reading/deleteReading', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
