<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务调度</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>任务调度</h1>
<p>启用的任务：${taskLogCount}，调度器中的任务：${startCount}</p>
<p><button onclick="call('/config/task/startTask')">开启任务调度</button> <button onclick="call('/config/task/shutdownTask')">紧急停用全部任务</button>
    <a href="${ctx}/config/task">计划任务</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/task/getTaskLogPageList', 'taskLogId', [
    {title: '时间', render: function (r) { return new Date(r.operateTime).toLocaleString(); }},
    {field: 'action', title: '动作'}, {field: 'operateType', title: '操作'}, {field: 'message', title: '结果'},
    {title: '操作', render: function (r) { return '<a href="' + wcp.ctx + '/config/task/showTaskLog?taskLogId=' + r.taskLogId + '">查看</a>'; }}]);
/* startTask and shutdownTask answer a plain text. */
function call(url) {
    fetch(wcp.ctx + url, {method: 'POST', headers: {'X-Requested-With': 'XMLHttpRequest'}}).then(function (r) { return r.text(); })
        .then(function (t) { document.getElementById('message').textContent = t; grid.load(); });
}
</script>
</body>
</html>
