<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>定制流程步骤</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>定制流程步骤</h1>
<table id="steps" border="1"></table>
<p><button onclick="save()">保存</button> <a id="restore" href="#">恢复已跳过的步骤</a>
    <a href="${ctx}/flow/dealFlow?taskId=${taskId}">返回办理</a></p>
<p id="message"></p>
<script>
var flowDefinitionId = '${flowDefinitionId}', keyId = '${keyId}', steps = [];
function load() {
    wcp.post('/flowCustom/getFlowCustomList', {flowDefinitionId: flowDefinitionId, taskId: '${taskId}', keyId: keyId}).then(function (list) {
        steps = Array.isArray(list) ? list : [];
        document.getElementById('steps').innerHTML = '<tr><th>顺序</th><th>步骤</th><th>默认办理人 ID</th><th>姓名</th><th>跳过</th></tr>'
            + steps.map(function (s, i) {
                return '<tr><td><input size="3" data-i="' + i + '" data-f="sortNum" value="' + wcp.esc(s.sortNum) + '"></td><td>' + wcp.esc(s.userTaskName)
                    + '</td><td><input data-i="' + i + '" data-f="defaultUserIds" value="' + wcp.esc(s.defaultUserIds) + '"></td>'
                    + '<td><input data-i="' + i + '" data-f="defaultUserNames" value="' + wcp.esc(s.defaultUserNames) + '"></td>'
                    + '<td>' + (s.allowSkip ? '<input type="checkbox" class="skip" data-i="' + i + '">' : '') + '</td></tr>';
            }).join('');
        document.getElementById('restore').href = wcp.ctx + '/flowCustom/selectFlowStep?flowDefinitionId=' + flowDefinitionId + '&keyId=' + keyId
            + '&userTaskIds=' + encodeURIComponent(steps.map(function (s) { return s.userTaskId; }).join(','));
    });
}
function save() {
    document.querySelectorAll('#steps input[data-f]').forEach(function (e) { steps[e.dataset.i][e.dataset.f] = e.value; });
    var skip = Array.prototype.map.call(document.querySelectorAll('.skip:checked'), function (b) { return steps[b.dataset.i]; });
    var keep = steps.filter(function (s) { return skip.indexOf(s) < 0; });
    var url = '/flowCustom/saveFlowCustom?keyId=' + keyId + (skip.length ? '&deleteUserTaskIds=' + skip.map(function (s) { return s.userTaskId; }).join(',') : '');
    wcp.postJson(url, keep).then(function (d) { wcp.show(d, '已保存'); load(); });
}
load();
</script>
</body>
</html>
