<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>流程管理</h1>
<p>流程实例 ${processInstanceId} 的当前步骤 <a href="${ctx}/flow/showHistory?processInstanceId=${processInstanceId}">办理历史</a></p>
<table id="steps" border="1"></table>
<p><label>意见 <input id="comment"></label> <button onclick="endProcess()">终止流程</button></p>
<p id="message"></p>
<script>
var processInstanceId = '${processInstanceId}', steps = [];
wcp.post('/flow/getWaitDealStepsByProInsId', {processInstanceId: processInstanceId}).then(function (list) {
    steps = list;
    document.getElementById('steps').innerHTML = '<tr><th>步骤</th><th>办理人</th><th>时间</th><th></th></tr>' + list.map(function (t) {
        return '<tr><td>' + wcp.esc(t.taskName) + '</td><td>' + wcp.esc(t.assigneeUserNames) + '</td><td>' + wcp.esc(new Date(t.createTime).toLocaleString())
            + '</td><td>' + (t.taskId > 0 ? '<a href="' + wcp.ctx + '/flow/showModifyAssigneeUser?taskId=' + t.taskId + '">更改办理人</a>' : '') + '</td></tr>';
    }).join('');
});
function endProcess() {
    var t = steps.filter(function (s) { return s.taskId > 0; })[0];
    wcp.postJson('/flow/endProcess?processInstanceId=' + processInstanceId + (t ? '&taskId=' + t.taskId : ''), {comment: comment.value})
        .then(function (d) { if (wcp.show(d, '流程已终止').success) { location.reload(); } });
}
</script>
</body>
</html>
