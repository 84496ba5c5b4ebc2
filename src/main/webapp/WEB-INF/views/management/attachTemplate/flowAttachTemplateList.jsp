<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程正文模板</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>流程正文模板</h1>
<p><input id="searchText" placeholder="模板名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/attachTemplate/editAttachTemplate?flowDefinitionId=<c:out value="${param.flowDefinitionId}"/>&flowDefinitionName=<c:out value="${param.flowDefinitionName}"/>&moduleId=<c:out value="${param.moduleId}"/>">新增</a> <button onclick="removeTemplates()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/attachTemplate/getTemplatePageList', 'id', [
    {field: 'templateName', title: '模板名称'}, {field: 'physicalName', title: '文件'}, {field: 'moduleName', title: '模块'},
    {field: 'flowDefinitionName', title: '流程'}, {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/attachTemplate/editAttachTemplate?templateId=' + r.id + '">编辑</a> '
            + (r.attachUrl ? '<a href="' + wcp.ctx + '/' + wcp.esc(r.attachUrl) + '">下载</a>' : '');
    }}], {flowDefinitionId: '<c:out value="${param.flowDefinitionId}"/>'});
function removeTemplates() {
    wcp.postJson('/management/attachTemplate/deleteTemplate', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
