<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程办理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>流程办理</h1>
<p>流程实例 ${processInstanceId}：${isEnd ? '已结束' : '进行中'}${not empty isActive and not isActive and not isEnd ? '（已挂起）' : ''}
    <a href="${ctx}/flow/showHistory?processInstanceId=${processInstanceId}">办理历史</a>
    <a href="${ctx}/flow/showFlowDiagram?processInstanceId=${processInstanceId}">流程图</a>
    <c:if test="${flowManageRight}"><a href="${ctx}/flow/showManage?processInstanceId=${processInstanceId}">流程管理</a></c:if></p>
<p id="message"></p>
<c:if test="${task != null}">
<h2>我的任务：<c:out value="${task.taskName}"/></h2>
<p><label>表单数据（条件与字段办理人读取，每行“字段=值”）<br><textarea id="variables" rows="3" cols="60"></textarea></label>
    <button onclick="loadNext()">刷新下一步</button></p>
<div id="nextTasks"></div>
<p><label>意见 <select id="opinions" onchange="if (this.value) { comment.value = this.value; }"><option value="">常用意见</option></select><br>
    <textarea id="comment" rows="3" cols="60"></textarea></label></p>
<p><button onclick="complete()">提交</button>
    <a href="${ctx}/flow/showRollBack?taskId=${task.taskId}">退回</a>
    <a href="${ctx}/flowCustom?flowDefinitionId=${task.flowDefinitionId}&taskId=${task.taskId}&keyId=${task.processInstance.keyId}">定制后续步骤</a>
    <c:if test="${flowManageRight}"><a href="${ctx}/flow/showModifyAssigneeUser?taskId=${task.taskId}">更改办理人</a>
        <button onclick="endProcess()">终止流程</button></c:if></p>
</c:if>
<c:if test="${task == null && !isEnd}">
<h2>当前步骤</h2>
<table border="1"><tr><th>步骤</th><th>办理人</th><th>到达时间</th><th></th></tr>
<c:forEach var="t" items="${taskList}">
<tr><td><c:out value="${t.taskName}"/></td><td><c:out value="${t.assigneeUserName}"/></td><td><c:out value="${t.createTime}"/></td>
    <td><button onclick="regain('${t.taskId}', 'latest')">取回</button> <button onclick="regain('${t.taskId}', 'first')">撤回到拟稿</button></td></tr>
</c:forEach></table>
</c:if>
<script>
var taskId = '${task.taskId}', processInstanceId = '${processInstanceId}', next = [];
function variables() {
    var o = {};
    document.getElementById('variables').value.split('\n').forEach(function (l) {
        var i = l.indexOf('=');
        if (i > 0) { o[l.slice(0, i).trim()] = l.slice(i + 1).trim(); }
    });
    return o;
}
function loadNext() {
    wcp.post('/flow/getNextTaskList', Object.assign(variables(), {taskId: taskId})).then(function (list) {
        if (!Array.isArray(list)) { wcp.show(list); return; }
        next = list;
        document.getElementById('nextTasks').innerHTML = next.length ? next.map(function (n, i) {
            return '<p><label><input type="checkbox" class="next" data-i="' + i + '" checked> 下一步：' + wcp.esc(n.name) + '</label> 办理人：'
                + (n.candidateList || []).map(function (a) {
                    return '<label><input type="checkbox" class="cand' + i + '" value="' + wcp.esc(a.id) + '" data-name="' + wcp.esc(a.name) + '"'
                        + (a.selected || n.candidateList.length === 1 ? ' checked' : '') + '> ' + wcp.esc(a.name) + '</label>';
                }).join(' ') + '</p>';
        }).join('') : '<p>下一步：无人工步骤（流程将结束，或表单数据不满足任何条件）</p>';
    });
}
function complete() {
    var nextTasks = {};
    document.querySelectorAll('.next:checked').forEach(function (b) {
        var n = next[b.dataset.i], users = document.querySelectorAll('.cand' + b.dataset.i + ':checked');
        nextTasks[n.id] = {userIds: Array.prototype.map.call(users, function (u) { return u.value; }).join(','),
            userNames: Array.prototype.map.call(users, function (u) { return u.dataset.name; }).join(',')};
    });
    wcp.postJson('/flow/complateTask?taskId=' + taskId, {comment: comment.value, transientVariables: variables(), nextTasks: nextTasks})
        .then(function (d) { if (wcp.show(d, '已提交').success) { location.href = wcp.ctx + '/flow/waitIndex'; } });
}
function endProcess() {
    wcp.postJson('/flow/endProcess?processInstanceId=' + processInstanceId + '&taskId=' + taskId, {comment: comment.value})
        .then(function (d) { if (wcp.show(d, '流程已终止').success) { location.reload(); } });
}
function regain(id, type) {
    wcp.postJson('/flow/taskRollRegain?taskId=' + id + '&type=' + type, {comment: '取回'})
        .then(function (d) { if (wcp.show(d, '已取回').success) { location.reload(); } });
}
if (taskId) {
    loadNext();
    wcp.post('/management/flowCommonOpinion/getList', {showDefault: 1}).then(function (list) {
        list.forEach(function (o) { if (o.opinion !== '更多 >>') { opinions.add(new Option(o.opinion, o.opinion)); } });
    });
}
</script>
</body>
</html>
