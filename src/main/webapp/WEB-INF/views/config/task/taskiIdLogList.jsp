<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务日志</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>任务日志</h1>
<p><a href="${ctx}/config/task">返回</a></p>
<table id="list" border="1"></table>
<script>
wcp.grid('list', '/config/task/getTaskIdLogPageList', 'taskLogId', [
    {title: '时间', render: function (r) { return new Date(r.operateTime).toLocaleString(); }},
    {field: 'taskName', title: '任务'}, {field: 'action', title: '动作'}, {field: 'operateType', title: '操作'}, {field: 'message', title: '结果'},
    {title: '操作', render: function (r) { return '<a href="' + wcp.ctx + '/config/task/showTaskLog?taskLogId=' + r.taskLogId + '">查看</a>'; }}],
    {taskId: '${taskId}'});
</script>
</body>
</html>
