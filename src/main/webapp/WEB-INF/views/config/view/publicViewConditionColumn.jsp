<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>引用查询条件</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>引用其他视图的查询条件</h1>
<p>选一个视图，勾选它的查询条件，复制到本视图（表 <c:out value="${viewConditionColumn.tableName}"/>）。</p>
<p><input id="searchText" placeholder="视图名称"> <button onclick="views.load({searchText: searchText.value})">查询</button></p>
<table id="views" border="1"></table>
<h2>查询条件</h2>
<table id="conditions" border="1"></table>
<p><button onclick="addConditions()">复制所选条件</button>
    <a href="${ctx}/config/view/designView?viewId=${viewConditionColumn.viewId}">返回</a></p>
<p id="message"></p>
<script>
var viewId = '${viewConditionColumn.viewId}', tableName = '<c:out value="${viewConditionColumn.tableName}"/>', conditions;
var views = wcp.grid('views', '/config/view/getViewList', 'viewId', [
    {field: 'viewName', title: '视图'}, {field: 'mainTableName', title: '主表'},
    {title: '', render: function (r) { return '<a href="javascript:void(0)" onclick="showConditions(\'' + r.viewId + '\')">查看条件</a>'; }}]);
function showConditions(id) {
    if (conditions) { conditions.load({viewId: id}); return; }
    conditions = wcp.grid('conditions', '/config/viewConditionColumn/getViewConditionColumnList', 'columnId', [
        {field: 'columnTitle', title: '标题'}, {field: 'columnName', title: '字段'}], {viewId: id});
}
function addConditions() {
    wcp.postJson('/config/viewConditionColumn/addPublicViewConditionColumn?' + new URLSearchParams({viewId: viewId, tableName: tableName}),
        conditions ? conditions.selected() : []).then(function (d) { wcp.show(d, '已复制'); });
}
</script>
</body>
</html>
