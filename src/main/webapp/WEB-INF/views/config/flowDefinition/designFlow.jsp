<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>设计流程</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>设计流程：<c:out value="${flowDefinition.flowName}"/></h1>
<p>状态：${flowDefinition.flowState == 1 ? '已发布（保存即重新发布）' : '未发布（保存不发布）'}</p>
<h2>节点</h2>
<table id="nodes" border="1"></table>
<p>新增节点：<select id="newType">
    <option value="start">开始</option><option value="userTask">人工任务</option><option value="exclusiveGateway">排他网关</option>
    <option value="parallelGateway">并行网关</option><option value="inclusiveGateway">包容网关</option>
    <option value="subProcess">子流程</option><option value="end">结束</option></select>
    名称 <input id="newText"> <button onclick="addNode()">添加</button></p>
<h2>连线</h2>
<table id="lines" border="1"></table>
<p>新增连线：从 <select id="lineFrom"></select> 到 <select id="lineTo"></select> <button onclick="addLine()">添加</button></p>
<h2>流程图 JSON</h2>
<textarea id="json" rows="12" cols="110"><c:out value="${flowDefinition.definitionJson}"/></textarea>
<p><button onclick="fromText()">按 JSON 更新</button> <button onclick="save()">保存</button>
    <a href="${ctx}/config/flowDefinition?moduleId=${flowDefinition.moduleId}">返回</a></p>
<p id="message"></p>
<script>
var flowId = '${flowDefinition.flowId}', moduleId = '${flowDefinition.moduleId}', formId = '${flowDefinition.formId}';
var editors = {start: 'startEdit', end: 'endEdit', userTask: 'userTaskEdit', exclusiveGateway: 'gatewayEdit',
    parallelGateway: 'gatewayEdit', inclusiveGateway: 'gatewayEdit', subProcess: 'subProcessEdit', line: 'lineEdit'};
var design;

function list(v) {
    return Array.isArray(v) ? v : Object.keys(v || {}).map(function (k) { v[k].id = v[k].id || k; return v[k]; });
}
function fromText() {
    try { design = JSON.parse(document.getElementById('json').value || '{}'); } catch (e) { wcp.show({success: false, error: {message: e.message}}); return; }
    design.nodes = list(design.nodes);
    design.lines = list(design.lines);
    render();
}
function all() { return design.nodes.concat(design.lines); }
/* The node editors (opened in a window) read and write the elements here. */
function designElement(id) { return all().filter(function (e) { return e.id === id; })[0]; }
function designUpdated() { render(); }

function editLink(e) {
    var url = wcp.ctx + '/config/flowDefinition/' + editors[e.type || 'line'] + '?elementId=' + encodeURIComponent(e.id)
        + '&flowId=' + flowId + '&moduleId=' + moduleId + '&formId=' + formId;
    return '<a href="javascript:void(0)" onclick="window.open(\'' + url + '\', \'nodeEdit\', \'width=900,height=700\')">编辑</a> '
        + '<a href="javascript:void(0)" onclick="removeElement(\'' + wcp.esc(e.id) + '\')">删除</a>';
}
function render() {
    var h = '<tr><th>ID</th><th>类型</th><th>名称</th><th>办理人</th><th></th></tr>';
    design.nodes.forEach(function (n) {
        var d = (n.content && n.content.dealUsers) || {};
        h += '<tr><td>' + wcp.esc(n.id) + '</td><td>' + wcp.esc(n.type) + '</td><td>' + wcp.esc(n.text) + '</td><td>'
            + wcp.esc([d.dealNameFromOrganization, d.dealNameFromField, d.dealNameFromRelationship, d.dealFromFormula ? '公式' : '']
                .filter(Boolean).join('；')) + '</td><td>' + editLink(n) + '</td></tr>';
    });
    document.getElementById('nodes').innerHTML = h;
    h = '<tr><th>ID</th><th>从</th><th>到</th><th>名称</th><th>条件</th><th></th></tr>';
    design.lines.forEach(function (l) {
        h += '<tr><td>' + wcp.esc(l.id) + '</td><td>' + wcp.esc(l.nodestart) + '</td><td>' + wcp.esc(l.nodeend) + '</td><td>'
            + wcp.esc(l.text) + '</td><td>' + wcp.esc(l.content && l.content.formula) + '</td><td>' + editLink(l) + '</td></tr>';
    });
    document.getElementById('lines').innerHTML = h;
    var options = design.nodes.map(function (n) { return '<option value="' + wcp.esc(n.id) + '">' + wcp.esc(n.id + ' ' + (n.text || '')) + '</option>'; }).join('');
    document.getElementById('lineFrom').innerHTML = options;
    document.getElementById('lineTo').innerHTML = options;
    document.getElementById('json').value = JSON.stringify(design, null, 1);
}
function newId(prefix) {
    for (var i = 1; ; i++) { if (!designElement(prefix + i)) { return prefix + i; } }
}
function addNode() {
    var type = document.getElementById('newType').value;
    design.nodes.push({id: newId(type), type: type, text: document.getElementById('newText').value || type, content: {}});
    render();
}
function addLine() {
    design.lines.push({id: newId('line'), type: 'line', nodestart: lineFrom.value, nodeend: lineTo.value, text: '', content: {}});
    render();
}
function removeElement(id) {
    design.nodes = design.nodes.filter(function (e) { return e.id !== id; });
    design.lines = design.lines.filter(function (e) { return e.id !== id && e.nodestart !== id && e.nodeend !== id; });
    render();
}
function save() {
    wcp.postJson('/config/flowDefinition/saveFlow', {flowId: flowId, definitionJson: JSON.stringify(design)})
        .then(function (d) { wcp.show(d, '已保存'); });
}
fromText();
</script>
</body>
</html>
