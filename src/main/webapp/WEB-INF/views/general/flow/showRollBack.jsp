<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>退回</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>退回</h1>
<textarea id="rollBackTaskList" hidden><c:out value="${rollBackTaskList}"/></textarea>
<div id="steps"></div>
<p><label>意见<br><textarea id="comment" rows="3" cols="60"></textarea></label></p>
<p><button onclick="rollBack()">退回</button> <a href="${ctx}/flow/dealFlow?taskId=<c:out value='${param.taskId}'/>">返回</a></p>
<p id="message"></p>
<script>
var steps = JSON.parse(document.getElementById('rollBackTaskList').value || '[]');
document.getElementById('steps').innerHTML = steps.length ? steps.map(function (s, i) {
    return '<p><label><input type="radio" name="step" value="' + i + '"' + (i === 0 ? ' checked' : '') + '> ' + wcp.esc(s.name) + '</label></p>';
}).join('') : '<p>没有可退回的步骤</p>';
function rollBack() {
    var s = steps[(document.querySelector('[name=step]:checked') || {}).value], nextTasks = {};
    if (!s) { return; }
    nextTasks[s.id] = {userIds: s.userIds, userNames: s.userNames};
    wcp.postJson('/flow/taskRollBack?taskId=' + new URLSearchParams(location.search).get('taskId'), {comment: comment.value, nextTasks: nextTasks})
        .then(function (d) { if (wcp.show(d, '已退回').success) { location.href = wcp.ctx + '/flow/waitIndex'; } });
}
</script>
</body>
</html>
