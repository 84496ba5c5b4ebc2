<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="back" value="${ctx}/config/table?moduleId=${moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑业务表</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑业务表 <c:out value="${moduleName}"/></h1>
<form id="tableForm">
    <input type="hidden" name="tableId" value="${table.tableId}">
    <input type="hidden" name="moduleId" value="${moduleId}">
    <input type="hidden" name="moduleName" value="<c:out value='${moduleName}'/>">
    <input type="hidden" name="primaryKey" value="<c:out value='${table.primaryKey}'/>">
    <p><label>表名 <input name="tableName" value="<c:out value='${table.tableName}'/>" required></label>
        <label>显示名 <input name="displayName" value="<c:out value='${table.displayName}'/>" required></label>
        <label>关键字 <input name="keyword" value="<c:out value='${table.keyword}'/>"></label></p>
    <p><label><input type="checkbox" name="enableSetMainTable" value="true" data-off="false" ${table.enableSetMainTable ? 'checked' : ''}> 模块主表</label>
        <label><input type="checkbox" name="notCreated" value="true" data-off="false" ${table.notCreated ? 'checked' : ''}> 不创建物理表</label>
        <c:if test="${isNeedUpper}">（字段名按大写创建）</c:if></p>
</form>
<h2>字段 <button onclick="addRow({})">添加字段</button>
    <button onclick="wcp.pick('/config/table/selectSystemColumns', addSystemColumns)">添加系统字段</button></h2>
<table border="1"><thead><tr><th>字段名</th><th>显示名</th><th>类型</th><th>长度</th><th>小数位</th><th>主键</th><th>允许为空</th>
    <th>自增</th><th>唯一</th><th>默认值</th><th>说明</th><th></th></tr></thead><tbody id="columns"></tbody></table>
<p><button onclick="save()">保存</button> <a href="${back}">返回</a></p>
<p id="message"></p>
<script>
var usedTableName = '<c:out value="${table.tableName}"/>', deleteFields = [];
var yesNo = ['否', '是'], types = ['varchar', 'nvarchar', 'text', 'int', 'bigint', 'tinyint', 'float', 'decimal', 'datetime', 'bit'];
function select(name, list, value) {
    return '<select name="' + name + '">' + list.map(function (o) {
        return '<option' + (o === value ? ' selected' : '') + '>' + o + '</option>';
    }).join('') + '</select>';
}
function input(name, value, size) {
    return '<input name="' + name + '" size="' + size + '" value="' + wcp.esc(value) + '">';
}
function addRow(c) {
    var tr = document.createElement('tr');
    tr.dataset.columnId = c.columnId || '';
    tr.innerHTML = '<td>' + input('columnName', c.columnName, 14) + '</td><td>' + input('displayName', c.displayName, 12) + '</td><td>'
        + select('dataType', types, c.dataType || 'varchar') + '</td><td>' + input('dataSize', c.dataSize, 4) + '</td><td>'
        + input('decimalPoint', c.decimalPoint, 2) + '</td><td>' + select('isPrimary', yesNo, c.isPrimary || '否') + '</td><td>'
        + select('isNotNull', yesNo, c.isNotNull || '是') + '</td><td>' + select('isIdentity', ['否', '默认（自增长）', '分布式唯一ID'], c.isIdentity || '否')
        + '</td><td>' + select('isUnique', yesNo, c.isUnique || '否') + '</td><td>' + input('defaultValue', c.defaultValue, 8) + '</td><td>'
        + input('columnDescription', c.columnDescription, 12) + '</td><td><button>删除</button></td>';
    tr.querySelector('button').onclick = function () {
        if (tr.dataset.columnId) { deleteFields.push(tr.dataset.columnId); }
        tr.remove();
    };
    columns.appendChild(tr);
}
/* The system columns come with codes ("1"/"0"), the column list with the words the selects show. */
function addSystemColumns(items) {
    items.forEach(function (r) {
        var c = Object.assign({}, r.row, {columnId: ''});
        ['isPrimary', 'isNotNull', 'isUnique'].forEach(function (k) { c[k] = yesNo[c[k] === '1' ? 1 : 0]; });
        c.isIdentity = {'1': '默认（自增长）', '2': '分布式唯一ID'}[c.isIdentity] || '否';
        addRow(c);
    });
}
if ('${table.tableId}') {
    wcp.post('/config/table/selectColumnList', {tableId: '${table.tableId}'}).then(function (list) { list.forEach(addRow); });
}
function save() {
    var table = wcp.values(document.getElementById('tableForm'));
    var columnList = Array.prototype.map.call(columns.rows, function (tr, i) {
        var c = {};
        tr.querySelectorAll('[name]').forEach(function (e) { c[e.name] = e.value; });
        c.columnId = tr.dataset.columnId;
        c.columnType = i + 1;
        return c;
    });
    wcp.postJson('/config/table/saveTab?usedTableName=' + encodeURIComponent(usedTableName || table.tableName),
        {table: table, columnList: columnList, deleteFields: deleteFields}).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = '${back}'; }
    });
}
</script>
</body>
</html>
