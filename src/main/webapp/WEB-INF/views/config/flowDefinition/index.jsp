<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程定义</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>流程定义</h1>
<p><input id="searchText" placeholder="流程名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/flowDefinition/editFlow?moduleId=<c:out value='${param.moduleId}'/>">新增</a>
    <button onclick="removeFlows()">删除</button> <a href="${ctx}/config/flowCategory">流程分类</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var moduleId = new URLSearchParams(location.search).get('moduleId') || '';
var grid = wcp.grid('list', '/config/flowDefinition/getFlowDefinitionList', 'flowId', [
    {field: 'flowName', title: '流程名称'},
    {title: '状态', render: function (r) { return r.flowState === 1 ? '已发布' : '未发布'; }},
    {field: 'createUserName', title: '创建人'},
    {title: '创建时间', render: function (r) { return r.createTime ? wcp.esc(new Date(r.createTime).toLocaleString()) : ''; }},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/flowDefinition/editFlow?moduleId=' + moduleId + '&flowDefinitionId=' + r.flowId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/config/flowDefinition/designFlow?flowDefinitionId=' + r.flowId + '">设计</a> '
            + '<a href="javascript:void(0)" onclick="setState(\'' + r.flowId + '\',' + (r.flowState === 1 ? 0 : 1) + ')">'
            + (r.flowState === 1 ? '停用' : '启用') + '</a>';
    }}], {moduleId: moduleId});
function removeFlows() {
    wcp.postJson('/config/flowDefinition/deleteFlow', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
function setState(flowId, flowState) {
    wcp.post('/config/flowDefinition/updateFlowState', {flowId: flowId, flowState: flowState}).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
