<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>计划任务</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>计划任务</h1>
<p><input id="searchText" placeholder="任务名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/task/editTask">新增</a> <button onclick="removeTasks()">删除</button>
    <a href="${ctx}/config/task/taskLog">任务调度</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/task/getTaskPageList', 'taskId', [
    {field: 'taskName', title: '任务名称'}, {title: '任务类', render: function (r) { return wcp.esc(r.taskAssembly + '.' + r.className); }},
    {title: '状态', render: function (r) { return r.taskState === '1' ? '启用' : '停用'; }},
    {title: '执行', render: function (r) { return r.executionFrequency === '1' ? '重复：' + wcp.esc(r.cronExpression) : '一次：' + wcp.esc(r.dateForOnce); }},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/task/editTask?taskId=' + r.taskId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/config/task/showTaskIdLog?taskId=' + r.taskId + '">日志</a>';
    }}]);
function removeTasks() {
    wcp.postJson('/config/task/deleteTask', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
