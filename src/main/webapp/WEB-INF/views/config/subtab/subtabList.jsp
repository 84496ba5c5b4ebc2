<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页签配置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>页签配置</h1>
<p><input id="searchText" placeholder="页签名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/subtab/editSubtab?moduleId=${moduleId}">新增</a> <button onclick="removeSubtabs()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/subtab/getSubtabPageList', 'subtabId', [
    {field: 'subtabName', title: '页签名称'}, {field: 'subtabIdentify', title: '页签标识'}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/subtab/editSubtab?subtabId=' + r.subtabId + '&moduleId=${moduleId}">编辑</a>';
    }}], {moduleId: '${moduleId}'});
function removeSubtabs() {
    wcp.postJson('/config/subtab/deleteSubtab', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
