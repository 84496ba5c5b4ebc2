<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程图</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>流程图：<c:out value="${flowDefinition.flowName}"/></h1>
<textarea id="definition" hidden><c:out value="${flowDefinition.definitionJson}"/></textarea>
<textarea id="activityList" hidden><c:out value="${activityList}"/></textarea>
<table id="nodes" border="1"></table>
<p><a href="javascript:history.back()">返回</a></p>
<script>
function list(v) { return Array.isArray(v) ? v : Object.keys(v || {}).map(function (k) { v[k].id = v[k].id || k; return v[k]; }); }
var def = JSON.parse(document.getElementById('definition').value || '{}'), state = {};
JSON.parse(document.getElementById('activityList').value || '[]').forEach(function (a) { state[a.nodeId] = a; });
var lines = list(def.lines);
function users(list) {
    return (list || []).map(function (u) { return wcp.esc(u.name + ' ' + u.time + (u.advice ? '：' + u.advice : '')); }).join('<br>');
}
document.getElementById('nodes').innerHTML = '<tr><th>节点</th><th>状态</th><th>已办理</th><th>待办理</th><th>去向</th></tr>' + list(def.nodes).map(function (n) {
    var a = state[n.id];
    return '<tr' + (a ? (a.completeState === 2 ? ' style="background:#ffd"' : ' style="background:#dfd"') : '') + '><td>' + wcp.esc(n.text || n.id)
        + '</td><td>' + (a ? (a.completeState === 2 ? '办理中' : '已完成') : '') + '</td><td>' + users(a && a.activityUsers) + '</td><td>'
        + users(a && a.waitActivityUsers) + '</td><td>' + lines.filter(function (l) { return l.nodestart === n.id; }).map(function (l) {
            return wcp.esc(l.nodeend + (l.content && l.content.formula ? '（' + l.content.formula + '）' : ''));
        }).join('<br>') + '</td></tr>';
}).join('');
</script>
</body>
</html>
