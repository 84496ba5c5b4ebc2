<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加流程</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>添加流程到分类</h1>
<p><input id="searchText" placeholder="流程名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="add()">添加所选</button> <a href="${ctx}/config/flowCategory/editFlowCategoryRelations?flowCategoryId=${flowCategoryId}">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/flowCategory/getFlowDefinitionList', 'flowId', [
    {field: 'flowName', title: '流程名称'}, {field: 'createUserName', title: '创建人'}]);
function add() {
    wcp.postJson('/config/flowCategory/saveFlowCategoryRelation?flowCategoryId=${flowCategoryId}', grid.selected()).then(function (d) {
        if (wcp.show(d, '已添加').success) { location.href = wcp.ctx + '/config/flowCategory/editFlowCategoryRelations?flowCategoryId=${flowCategoryId}'; }
    });
}
</script>
</body>
</html>
