<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>设计视图</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>设计视图 <c:out value="${view.viewName}"/></h1>
<p><c:if test="${not empty view.viewId}"><a href="${ctx}/config/view/editCopyView?viewId=${view.viewId}">复制视图</a>
    <a href="javascript:void(0)" onclick="removeView()">删除视图</a></c:if>
    <a href="${ctx}/config/module/configModule?moduleId=${view.moduleId}">返回模块</a></p>
<form id="viewForm">
    <input type="hidden" name="viewId" value="${view.viewId}">
    <input type="hidden" name="moduleId" value="${view.moduleId}">
    <input type="hidden" name="mainTableId" value="${view.mainTableId}">
    <input type="hidden" name="mainTableName" value="<c:out value='${view.mainTableName}'/>">
    <input type="hidden" id="permissionId" value="${permissionId}">
    <input type="hidden" id="parentId" value="${parentId}">
    <fieldset><legend>基本</legend>
    <p><label>视图名称 <input name="viewName" value="<c:out value='${view.viewName}'/>" required></label>
        <label>视图标识 <input name="viewIdentify" value="<c:out value='${view.viewIdentify}'/>" required></label>
        <label>排序 <input name="sortNum" type="number" value="${view.sortNum}"></label></p>
    <p><label><input type="checkbox" name="enablePermission" value="true" data-off="false" ${view.enablePermission ? 'checked' : ''}> 启用权限</label>
        <label>权限标识 <input name="permissionName" id="permissionName" size="50" value="<c:out value='${view.permissionName}'/>"></label>
        <button type="button" onclick="generatePermission()">生成权限</button></p>
    <p><label>描述 <input name="remark" size="60" value="<c:out value='${view.remark}'/>"></label></p></fieldset>
    <fieldset><legend>数据</legend>
    <p><label>主表 <c:out value="${view.mainTableName}"/></label> <label>主键字段 <input name="idField" value="<c:out value='${view.idField}'/>"></label></p>
    <p><label>SELECT <input name="sqlSelect" size="80" value="<c:out value='${view.sqlSelect}'/>"></label></p>
    <p><label>FROM <input name="sqlFrom" size="80" value="<c:out value='${view.sqlFrom}'/>"></label></p>
    <p><label>WHERE <input name="sqlWhere" size="80" value="<c:out value='${view.sqlWhere}'/>"></label></p>
    <p><label>GROUP BY <input name="sqlGroupColumns" size="30" value="<c:out value='${view.sqlGroupColumns}'/>"></label>
        <label>ORDER BY <input name="sqlOrder" size="30" value="<c:out value='${view.sqlOrder}'/>"></label></p></fieldset>
    <fieldset><legend>列表</legend>
    <p><label><input type="checkbox" name="enablePagination" value="true" data-off="false" ${view.enablePagination ? 'checked' : ''}> 分页</label>
        <label>分页位置 <input name="paginationType" size="6" value="<c:out value='${view.paginationType}'/>"></label>
        <label><input type="checkbox" name="enableDefineConfig" value="true" data-off="false" ${view.enableDefineConfig ? 'checked' : ''}> 自定义分页设置</label>
        <label>每页条数 <input name="pageSize" size="4" value="<c:out value='${view.pageSize}'/>"></label>
        <label>可选条数 <input name="pageList" value="<c:out value='${view.pageList}'/>"></label></p>
    <p><label>列表样式 <select name="listStyleType">
            <option value="0" ${view.listStyleType == 0 ? 'selected' : ''}>列表</option>
            <option value="1" ${view.listStyleType == 1 ? 'selected' : ''}>分组</option>
            <option value="2" ${view.listStyleType == 2 ? 'selected' : ''}>树形</option></select></label>
        <label>分组字段 <input name="groupColumnName" value="<c:out value='${view.groupColumnName}'/>"></label>
        <label>树父字段 <input name="treeParentColumnName" value="<c:out value='${view.treeParentColumnName}'/>"></label>
        <label>树节点字段 <input name="treeNodeColumnName" value="<c:out value='${view.treeNodeColumnName}'/>"></label></p>
    <p><label>默认筛选字段 <input name="defaultSearchFields" value="<c:out value='${view.defaultSearchFields}'/>"></label>
        <label>筛选提示 <input name="defaultSearchPrompt" value="<c:out value='${view.defaultSearchPrompt}'/>"></label></p>
    <p><label><input type="checkbox" name="enableNavClassify" value="true" data-off="false" ${view.enableNavClassify ? 'checked' : ''}> 分类导航</label>
        <input type="hidden" name="navClassifyIds" id="navClassifyIds" value="<c:out value='${view.navClassifyIds}'/>">
        <label>导航分类 <input name="navClassifyNames" id="navClassifyNames" readonly value="<c:out value='${view.navClassifyNames}'/>"></label>
        <a href="javascript:void(0)" onclick="wcp.pick('/config/navigationClassification/selectTopNavClassification?multiSelect=true&moduleId=${view.moduleId}', function (items) { picked(items, 'navigation'); })">选择</a>
        <label>默认展开分类ID <input name="defExpandNavClassifyId" value="${view.defExpandNavClassifyId}"></label></p>
    <p><label>前置视图 <select name="frontViewType">
            <option value="0" ${view.frontViewType == 1 ? '' : 'selected'}>无</option>
            <option value="1" ${view.frontViewType == 1 ? 'selected' : ''}>自定义页面</option></select></label>
        <label>前置视图名称 <input name="frontViewName" value="<c:out value='${view.frontViewName}'/>"></label></p></fieldset>
    <fieldset><legend>打开</legend>
    <p><label>行点击 <select name="rowClickEventType">
            <option value="0" ${view.rowClickEventType == 0 ? 'selected' : ''}>无</option>
            <option value="1" ${view.rowClickEventType == 1 ? 'selected' : ''}>打开表单</option></select></label>
        <label>打开表单 <select name="openFormId" id="openFormId"><option value="${view.openFormId}"><c:out value="${view.openFormName}"/></option></select></label>
        <label>打开方式 <select name="openUrlType">
            <option value="1" ${view.openUrlType == 1 ? 'selected' : ''}>新页签</option>
            <option value="2" ${view.openUrlType == 2 ? 'selected' : ''}>弹出窗口</option></select></label>
        <label>宽 <input name="openUrlWidth" size="4" value="${view.openUrlWidth}"></label>
        <label>高 <input name="openUrlHeight" size="4" value="${view.openUrlHeight}"></label>
        <label>窗口标题 <input name="openWindowTitle" value="<c:out value='${view.openWindowTitle}'/>"></label></p>
    <p><label><input type="checkbox" name="enableCustomType" value="true" data-off="false" ${view.enableCustomType ? 'checked' : ''}> 自定义地址</label>
        <input name="openCustomUrl" size="60" value="<c:out value='${view.openCustomUrl}'/>">
        <label>默认表单参数 <input name="defaultFormParams" value="<c:out value='${view.defaultFormParams}'/>"></label></p></fieldset>
    <fieldset><legend>脚本</legend>
    <p><label><input type="checkbox" name="enableCustomStyle" value="true" data-off="false" ${view.enableCustomStyle ? 'checked' : ''}> 自定义样式</label><br>
        <textarea name="customStyleJs" rows="2" cols="80"><c:out value="${view.customStyleJs}"/></textarea></p>
    <p><label><input type="checkbox" name="enableCustomProperty" value="true" data-off="false" ${view.enableCustomProperty ? 'checked' : ''}> 自定义属性</label><br>
        <textarea name="customPropertyJs" rows="2" cols="80"><c:out value="${view.customPropertyJs}"/></textarea></p>
    <p><label>自定义事件<br><textarea name="customEventJs" rows="2" cols="80"><c:out value="${view.customEventJs}"/></textarea></label></p>
    <p><label>加载脚本<br><textarea name="customRunJs" rows="2" cols="80"><c:out value="${view.customRunJs}"/></textarea></label></p></fieldset>
    <button type="submit">保存</button>
</form>
<p id="message"></p>
<c:if test="${not empty view.viewId}">
<h2>列</h2>
<p><a href="${ctx}/config/viewColumn/editViewColumn?viewId=${view.viewId}&tableName=<c:out value='${view.mainTableName}'/>">新增列</a>
    <select id="tableColumns"></select> <button onclick="addTableColumns()">添加表字段</button>
    <a href="${ctx}/config/viewColumn/batchEditViewColumnIndex?viewId=${view.viewId}">批量修改</a>
    <button onclick="remove('/config/viewColumn/deleteViewColumn', columns)">删除</button>
    <button onclick="sort('/config/viewColumn/saveSortNum', columns)">保存排序</button></p>
<table id="columns" border="1"></table>
<h2>查询条件</h2>
<p><a href="${ctx}/config/viewConditionColumn/editViewConditionColumn?viewId=${view.viewId}&tableName=<c:out value='${view.mainTableName}'/>">新增条件</a>
    <a href="${ctx}/config/viewConditionColumn/publicViewConditionColumn?viewId=${view.viewId}&tableName=<c:out value='${view.mainTableName}'/>">引用其他视图的条件</a>
    <button onclick="remove('/config/viewConditionColumn/deleteViewConditionColumn', conditions)">删除</button></p>
<table id="conditions" border="1"></table>
<h2>操作</h2>
<p><a href="javascript:void(0)" onclick="wcp.pick('/config/operation/selectOperationIndex?multiSelect=true&operationPosition=0&moduleId=${view.moduleId}', function (items) { picked(items, 'operation'); })">添加操作</a>
    <button onclick="remove('/config/view/deleteViewOperation', operations)">删除</button>
    <button onclick="sort('/config/view/saveOperationSortNum', operations)">保存排序</button></p>
<table id="operations" border="1"></table>
<h2>页签</h2>
<p><a href="javascript:void(0)" onclick="wcp.pick('/config/subtab/selecSubtabIndex?multiSelect=true&moduleId=${view.moduleId}', function (items) { picked(items, 'subtab'); })">添加页签</a>
    <button onclick="remove('/config/view/deleteViewSubtab', subtabs)">删除</button>
    <button onclick="sort('/config/view/saveSubtabSortNum', subtabs)">保存排序</button></p>
<table id="subtabs" border="1"></table>
</c:if>
<script>
var form = document.getElementById('viewForm'), viewId = form.viewId.value;
function get(url) { return fetch(wcp.ctx + url).then(function (r) { return r.json(); }); }
function sortInput(r, id) { return '<input size="3" data-id="' + id + '" value="' + wcp.esc(r.sortNum) + '">'; }
wcp.post('/config/form/getFormListForSelect', {moduleId: form.moduleId.value}).then(function (l) {
    var current = form.openFormId.value;
    form.openFormId.innerHTML = '<option value=""></option>' + l.map(function (f) {
        return '<option value="' + f.formId + '"' + (String(f.formId) === current ? ' selected' : '') + '>' + wcp.esc(f.formName) + '</option>';
    }).join('');
});
function generatePermission() {
    get('/config/view/generatePermission?moduleId=' + form.moduleId.value).then(function (d) {
        if (wcp.show(d, '已生成权限').success) {
            document.getElementById('permissionName').value = d.result.permissionName + '.' + form.viewIdentify.value;
            document.getElementById('parentId').value = d.result.parentId;
        }
    });
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    var v = wcp.values(form);
    v.openFormName = form.openFormId.selectedIndex > 0 ? form.openFormId.options[form.openFormId.selectedIndex].text : '';
    var q = new URLSearchParams({permissionId: document.getElementById('permissionId').value, parentId: document.getElementById('parentId').value});
    wcp.postJson('/config/view/saveDesignView?' + q, v).then(function (d) {
        if (wcp.show(d, '已保存').success && !viewId) { location.href = wcp.ctx + '/config/view/designView?viewId=' + d.result.viewId; }
    });
});
function removeView() {
    wcp.postJson('/config/view/deleteView', [viewId]).then(function (d) {
        if (wcp.show(d, '已删除').success) { location.href = wcp.ctx + '/config/module/configModule?moduleId=' + form.moduleId.value; }
    });
}
/* Choices handed back by the navigation, operation and subtab pickers. */
function picked(rows, kind) {
    var ids = rows.map(function (r) { return r.id; });
    if (kind === 'operation') {
        wcp.postJson('/config/view/saveViewOperation?viewId=' + viewId, ids).then(function (d) { wcp.show(d); operations.load(); });
    } else if (kind === 'subtab') {
        wcp.postJson('/config/view/saveViewSubtab?viewId=' + viewId, ids).then(function (d) { wcp.show(d); subtabs.load(); });
    } else {
        document.getElementById('navClassifyIds').value = ids.join(',');
        document.getElementById('navClassifyNames').value = rows.map(function (r) { return r.text; }).join(',');
    }
}
function remove(url, grid) { wcp.postJson(url, grid.selected()).then(function (d) { wcp.show(d); grid.load(); }); }
function sort(url, grid) {
    var list = Array.prototype.map.call(document.querySelectorAll('#' + grid.id + ' input[data-id]'), function (e) { return e.dataset.id + '_' + e.value; });
    wcp.postJson(url, list).then(function (d) { wcp.show(d); grid.load(); });
}
if (viewId) {
    var table = '<c:out value="${view.mainTableName}"/>';
    var columns = wcp.grid('columns', '/config/viewColumn/getViewColumnList', 'columnId', [
        {field: 'columnTitle', title: '标题'}, {field: 'fieldName', title: '字段'}, {field: 'displayWidth', title: '宽度'},
        {title: '排序', render: function (r) { return sortInput(r, r.columnId); }},
        {title: '操作', render: function (r) {
            return '<a href="' + wcp.ctx + '/config/viewColumn/editViewColumn?viewColumnId=' + r.columnId + '&viewId=' + viewId + '&tableName=' + encodeURIComponent(table) + '">编辑</a>';
        }}], {viewId: viewId});
    columns.id = 'columns';
    var conditions = wcp.grid('conditions', '/config/viewConditionColumn/getViewConditionColumnList', 'columnId', [
        {field: 'columnTitle', title: '标题'}, {field: 'columnName', title: '字段'}, {field: 'rowNum', title: '行'}, {field: 'columnNum', title: '列'},
        {title: '操作', render: function (r) {
            return '<a href="' + wcp.ctx + '/config/viewConditionColumn/editViewConditionColumn?viewConditionColumnId=' + r.columnId + '&viewId=' + viewId + '&tableName=' + encodeURIComponent(table) + '">编辑</a>';
        }}], {viewId: viewId});
    var operations = wcp.grid('operations', '/config/view/getViewOperationByViewId', 'id', [
        {field: 'displayName', title: '操作'}, {field: 'operationName', title: '标识'},
        {title: '排序', render: function (r) { return sortInput(r, r.id); }}], {viewId: viewId});
    operations.id = 'operations';
    var subtabs = wcp.grid('subtabs', '/config/view/getSubtabByViewId', 'id', [
        {field: 'subtabName', title: '页签'}, {title: '排序', render: function (r) { return sortInput(r, r.id); }}], {viewId: viewId});
    subtabs.id = 'subtabs';
    get('/config/table/selectColumnListByTableName?tableName=' + encodeURIComponent(table)).then(function (d) {
        document.getElementById('tableColumns').outerHTML = '<select id="tableColumns" multiple size="4">' + (d.rows || d).map(function (c) {
            return '<option value="' + wcp.esc((c.displayName || c.columnName) + '|' + c.columnName) + '">' + wcp.esc(c.displayName) + ' ' + wcp.esc(c.columnName) + '</option>';
        }).join('') + '</select>';
    });
}
function addTableColumns() {
    var list = Array.prototype.map.call(document.getElementById('tableColumns').selectedOptions, function (o) { return o.value; });
    wcp.postJson('/config/viewColumn/saveViewColumns?viewId=' + viewId, list).then(function (d) { wcp.show(d); columns.load(); });
}
</script>
</body>
</html>
