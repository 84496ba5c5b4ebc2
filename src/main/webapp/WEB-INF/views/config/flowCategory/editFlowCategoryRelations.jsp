<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程分类</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>流程分类</h1>
<p><a href="${ctx}/config/flowCategory/editFlowCategory">新增分类</a> <button onclick="removeCategories()">删除分类</button></p>
<p id="message"></p>
<table id="categories" border="1"></table>
<c:if test="${flowCategory != null}">
<h2>分类“<c:out value="${flowCategory.flowCategoryName}"/>”中的流程</h2>
<p><a href="${ctx}/config/flowCategory/addFlowCategoryIndex?flowCategoryId=${flowCategory.flowCategoryId}">添加流程</a>
    <button onclick="removeRelations()">移除</button> <button onclick="saveSort()">保存排序</button></p>
<table id="relations" border="1"></table>
</c:if>
<script>
var categories = wcp.grid('categories', '/config/flowCategory/getFlowCategoryList', 'flowCategoryId', [
    {field: 'flowCategoryName', title: '分类名称'}, {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/flowCategory/editFlowCategory?flowCategoryId=' + r.flowCategoryId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/config/flowCategory/editFlowCategoryRelations?flowCategoryId=' + r.flowCategoryId + '">流程</a>';
    }}]);
function removeCategories() {
    wcp.postJson('/config/flowCategory/deleteFlowCategory', categories.selected()).then(function (d) { wcp.show(d); categories.load(); });
}
<c:if test="${flowCategory != null}">
var relations = wcp.grid('relations', '/config/flowCategory/getFlowCategoryRelationList', 'id', [
    {field: 'flowName', title: '流程名称'},
    {title: '排序', render: function (r) { return '<input size="4" data-id="' + r.id + '" value="' + wcp.esc(r.sortNum) + '">'; }}],
    {flowCategoryId: '${flowCategory.flowCategoryId}'});
function removeRelations() {
    wcp.postJson('/config/flowCategory/deleteFlowCategoryRelations', relations.selected()).then(function (d) { wcp.show(d); relations.load(); });
}
function saveSort() {
    var list = Array.prototype.map.call(document.querySelectorAll('#relations input[data-id]'), function (e) { return e.dataset.id + '_' + e.value; });
    wcp.postJson('/config/flowCategory/saveFlowCategorySortNum', list).then(function (d) { wcp.show(d); relations.load(); });
}
</c:if>
</script>
</body>
</html>
