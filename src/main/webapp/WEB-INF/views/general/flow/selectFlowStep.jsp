<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>恢复流程步骤</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>恢复已跳过的步骤</h1>
<table id="steps" border="1"></table>
<p><button onclick="restore()">恢复所选</button> <a href="javascript:history.back()">返回</a></p>
<p id="message"></p>
<script>
var keyId = '${keyId}', steps = [];
function load() {
    fetch(wcp.ctx + '/flowCustom/getFlowStepList?' + new URLSearchParams({flowDefinitionId: '${flowDefinitionId}', keyId: keyId,
            userTaskIds: '<c:out value="${userTaskIds}"/>'}), {headers: {'X-Requested-With': 'XMLHttpRequest'}})
        .then(function (r) { return r.json(); }).then(function (list) {
            steps = list.filter(function (s) { return s.enableSkip; });
            document.getElementById('steps').innerHTML = '<tr><th></th><th>步骤</th></tr>' + steps.map(function (s, i) {
                return '<tr><td><input type="checkbox" value="' + i + '"></td><td>' + wcp.esc(s.userTaskName) + '</td></tr>';
            }).join('');
        });
}
function restore() {
    var chosen = Array.prototype.map.call(document.querySelectorAll('#steps input:checked'), function (b) {
        var s = steps[b.value]; s.enableSkip = false; return s;
    });
    wcp.postJson('/flowCustom/saveFlowCustom?keyId=' + keyId, chosen).then(function (d) { wcp.show(d, '已恢复'); load(); });
}
load();
</script>
</body>
</html>
