<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="mid" value="${empty importTemplate.moduleId ? moduleId : importTemplate.moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑导入模板</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑导入模板</h1>
<form id="templateForm">
    <input type="hidden" name="importTemplateId" value="${importTemplate.importTemplateId}">
    <input type="hidden" name="moduleId" value="${mid}">
    <input type="hidden" name="moduleName" value="<c:out value='${empty importTemplate.moduleName ? moduleName : importTemplate.moduleName}'/>">
    <p>所属模块：<c:out value="${empty importTemplate.moduleName ? moduleName : importTemplate.moduleName}"/></p>
    <p><label>模板名称 <input name="importTemplateName" value="<c:out value='${importTemplate.importTemplateName}'/>" required></label>
        <label>场景 <input name="scene" size="4" value="<c:out value='${empty importTemplate.scene ? 1 : importTemplate.scene}'/>"></label></p>
    <p><label>业务表 <select name="tableId" id="tableId" onchange="tableName.value = this.selectedOptions[0].dataset.name || ''">
            <option value="${importTemplate.tableId}"><c:out value="${importTemplate.tableName}"/></option></select></label>
        <input type="hidden" name="tableName" id="tableName" value="<c:out value='${importTemplate.tableName}'/>"></p>
    <p><label>导入方式 <input name="importType" size="4" value="<c:out value='${importTemplate.importType}'/>"></label></p>
    <p><label><input type="checkbox" name="enableShowName" value="true" data-off="false" ${importTemplate.enableShowName ? 'checked' : ''}> 显示名称行</label>
        <label><input type="checkbox" name="enableAddMark" value="true" data-off="false" ${importTemplate.enableAddMark ? 'checked' : ''}> 添加标记行</label>
        <label>标记内容 <input name="markContent" value="<c:out value='${importTemplate.markContent}'/>"></label></p>
    <p><label>编码规则编码 <input name="ruleCode" value="<c:out value='${importTemplate.ruleCode}'/>"></label>
        <label>名称 <input name="ruleName" value="<c:out value='${importTemplate.ruleName}'/>"></label></p>
    <p><label>重命名规则编码 <input name="renameFileRuleCode" value="<c:out value='${importTemplate.renameFileRuleCode}'/>"></label>
        <label>名称 <input name="renameFileRuleName" value="<c:out value='${importTemplate.renameFileRuleName}'/>"></label></p>
    <p><label>导入后事件 <input name="afterEvent" value="<c:out value='${importTemplate.afterEvent}'/>"></label></p>
    <h2>导入列 <button type="button" onclick="addRow({})">添加列</button></h2>
    <table id="columns" border="1">
        <tr><th>字段名</th><th>Excel标题</th><th>Excel列</th><th>不允许为空</th><th>不允许重复</th><th>启用默认值</th><th>默认值</th>
            <th>联动</th><th>联动类型</th><th>校验表达式</th><th>启用编码</th><th>编码ID</th><th>排序</th><th></th></tr>
    </table>
    <p><button type="submit">保存</button> <a href="${ctx}/config/importTemplate?moduleId=${mid}">返回</a></p>
</form>
<p id="message"></p>
<script>
var fields = ['columnName', 'displayName', 'excelColunm', 'enableNotNull', 'enableUnique', 'enableDefaultColumn', 'defaultValue',
    'linkedData', 'linkedType', 'verificationExpression', 'enableCoding', 'codingId', 'sortNum'];
var choices = {enableNotNull: ['否', '是'], enableUnique: ['否', '是'], enableDefaultColumn: ['否', '是'], enableCoding: ['否', '是'],
    linkedData: ['不关联', '关联参数', '关联表数据']};
var deleteFields = [];
var linkedInput = null;
function addRow(c) {
    var tr = document.getElementById('columns').insertRow(-1);
    tr.dataset.id = c.importColumnId || '';
    fields.forEach(function (f) {
        var td = tr.insertCell(-1);
        if (choices[f]) {
            td.innerHTML = '<select data-f="' + f + '">' + choices[f].map(function (v) {
                return '<option' + (v === c[f] ? ' selected' : '') + '>' + v + '</option>'; }).join('') + '</select>';
        } else {
            td.innerHTML = '<input data-f="' + f + '" size="8" value="' + wcp.esc(c[f]) + '">';
        }
    });
    tr.insertCell(-1).innerHTML = '<a href="javascript:void(0)" onclick="pickLinked(this)">联动设置</a> <a href="javascript:void(0)" onclick="removeRow(this)">删除</a>';
}
function removeRow(a) {
    var tr = a.closest('tr');
    if (tr.dataset.id) { deleteFields.push(tr.dataset.id); }
    tr.remove();
}
/* The linked-data dialog (linkedParam / linkedTable) writes its answer back through setLinked. */
function pickLinked(a) {
    var tr = a.closest('tr');
    var type = tr.querySelector('[data-f=linkedData]').selectedIndex;
    if (type === 0) { document.getElementById('message').textContent = '请先选择联动方式'; return; }
    linkedInput = tr.querySelector('[data-f=linkedType]');
    window.open(wcp.ctx + '/config/importTemplate/linkedData?type=' + type + '&tableName=' + encodeURIComponent(templateForm.tableName.value)
        + '&linkedType=' + encodeURIComponent(linkedInput.value), 'linked', 'width=600,height=400');
}
function setLinked(v) { if (linkedInput) { linkedInput.value = v; } }
/* The module's business tables to choose from. */
wcp.post('/config/table/getTableList', {moduleId: '${mid}'}).then(function (list) {
    var select = document.getElementById('tableId'), current = select.value;
    select.innerHTML = '<option value=""></option>' + list.map(function (t) {
        return '<option value="' + t.tableId + '" data-name="' + wcp.esc(t.tableName) + '"' + (String(t.tableId) === current ? ' selected' : '') + '>'
            + wcp.esc(t.tableName + ' ' + (t.displayName || '')) + '</option>';
    }).join('');
});
if ('${importTemplate.importTemplateId}') {
    wcp.post('/config/importTemplate/selectImportColumnList', {importTemplateId: '${importTemplate.importTemplateId}'})
        .then(function (list) { list.forEach(addRow); });
}
document.getElementById('templateForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var columnList = Array.prototype.map.call(document.querySelectorAll('#columns tr[data-id]'), function (tr) {
        var c = {importColumnId: tr.dataset.id};
        tr.querySelectorAll('[data-f]').forEach(function (i) { c[i.dataset.f] = i.value; });
        return c;
    });
    wcp.postJson('/config/importTemplate/saveImportTemplate', {importTemplate: wcp.values(this), columnList: columnList, deleteFields: deleteFields})
        .then(function (d) {
            if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/importTemplate?moduleId=${mid}'; }
        });
});
</script>
</body>
</html>
