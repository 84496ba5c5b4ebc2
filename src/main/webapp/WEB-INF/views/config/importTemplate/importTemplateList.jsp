<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入模板</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>导入模板</h1>
<p><input id="searchText" placeholder="表名"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/importTemplate/editImportTemplate?moduleId=<c:out value='${moduleId}'/>">新增</a>
    <button onclick="removeTemplates()">删除</button>
    <input id="copyName" placeholder="复制后的名称"> <button onclick="copyTemplate()">复制选中的模板</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/importTemplate/getImportTemplatePageList', 'importTemplateId', [
    {field: 'importTemplateName', title: '模板名称'}, {field: 'tableName', title: '表名'}, {field: 'moduleName', title: '模块'},
    {field: 'scene', title: '场景'}, {field: 'importType', title: '导入方式'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/importTemplate/editImportTemplate?importTemplateId=' + r.importTemplateId + '&moduleId=' + wcp.esc(r.moduleId) + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/config/importTemplate/ruleConfigListShow?importTemplateId=' + r.importTemplateId + '">文件规则</a>';
    }}], {moduleId: '<c:out value="${moduleId}"/>'});
function removeTemplates() {
    wcp.postJson('/config/importTemplate/deleteImportTemplate', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
function copyTemplate() {
    var ids = grid.selected();
    if (ids.length !== 1) { document.getElementById('message').textContent = '请选择一个模板'; return; }
    wcp.postJson('/config/importTemplate/copyImportTemplate', {importTemplateId: ids[0], importTemplateName: copyName.value})
        .then(function (d) { wcp.show(d, '已复制'); grid.load(); });
}
</script>
</body>
</html>
