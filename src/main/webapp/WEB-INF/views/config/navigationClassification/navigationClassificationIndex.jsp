<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导航分类</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>导航分类</h1>
<p><a href="${ctx}/config/navigationClassification/editNavigationClassification?parentId=0&moduleId=${moduleId}">新增顶级分类</a>
    <a href="${ctx}/config/module/configModule?moduleId=${moduleId}">返回模块</a></p>
<p><label>自定义条件 <input id="customSql" size="60" placeholder="例如 category = 'A'"></label>
    <button onclick="loadTree()">按条件预览</button></p>
<p id="message"></p>
<div id="tree"></div>
<h2 id="columnsTitle">分类字段</h2>
<p><button onclick="saveSort()">保存排序</button></p>
<table id="columns" border="1"></table>
<script>
var moduleId = '${moduleId}', columns, classificationId;
/* listClassificationByTree reads the custom condition as Base64 of its UTF-8 bytes (CustomSqlGuard.decode). */
function base64(s) { return btoa(Array.prototype.map.call(new TextEncoder().encode(s), function (b) { return String.fromCharCode(b); }).join('')); }
function link(text, href) { return ' <a href="' + href + '">' + text + '</a>'; }
function node(n, top) {
    var a = n.attributes || {}, h = '<li>' + wcp.esc(n.text);
    if (n.id && n.id !== '0' && (top || a.classificationType === 0)) {
        var base = wcp.ctx + '/config/navigationClassification/';
        h += link('编辑', base + 'editNavigationClassification?classificationId=' + n.id + '&moduleId=' + moduleId)
            + link('添加下级', base + 'editNavigationClassification?parentId=' + n.id + '&moduleId=' + moduleId)
            + link('选择字段', base + 'selectManualColumnIndex?classificationId=' + n.id + '&moduleId=' + moduleId)
            + ' <a href="javascript:void(0)" onclick="showColumns(\'' + n.id + '\')">分类字段</a>'
            + ' <a href="javascript:void(0)" onclick="removeNode(\'' + n.id + '\')">删除</a>';
    }
    if (n.children && n.children.length) { h += '<ul>' + n.children.map(function (c) { return node(c, false); }).join('') + '</ul>'; }
    return h + '</li>';
}
function loadTree() {
    var p = {moduleId: moduleId}, sql = document.getElementById('customSql').value;
    if (sql) { p.customSql = base64(sql); }
    return wcp.post('/config/navigationClassification/listClassificationByTree', p).then(function (d) {
        if (d.success === false) { wcp.show(d); return; }
        document.getElementById('message').textContent = '';
        document.getElementById('tree').innerHTML = '<ul>' + d.map(function (n) { return node(n, true); }).join('') + '</ul>';
    });
}
loadTree();
function removeNode(id) {
    wcp.send('/config/navigationClassification/deleteNavigationClassificatn', 'application/json', id).then(function (d) {
        loadTree().then(function () { wcp.show(d, '已删除'); });
    });
}
function showColumns(id) {
    classificationId = id;
    if (columns) { columns.load({classificationId: id}); return; }
    columns = wcp.grid('columns', '/config/classificationColumn/getClassificationColumnPageList', 'classificationColumnId', [
        {field: 'displayName', title: '显示名称'}, {field: 'columnName', title: '字段'}, {field: 'selectCondition', title: '条件'},
        {field: 'defaultValue', title: '值'},
        {title: '排序方式', render: function (r) {
            return wcp.esc(r.sortType) + ' <a href="javascript:void(0)" onclick="sortType(\'' + r.classificationColumnId + '\',\'' + (r.sortType === 'desc' ? 'asc' : 'desc') + '\')">切换</a>';
        }},
        {title: '排序', render: function (r) { return '<input size="3" data-id="' + r.classificationColumnId + '" value="' + wcp.esc(r.sortNum) + '">'; }},
        {title: '操作', render: function (r) {
            return link('编辑', wcp.ctx + '/config/classificationColumn/editClassificationColumn?classificationColumnId=' + r.classificationColumnId + '&moduleId=' + moduleId)
                + ' <a href="javascript:void(0)" onclick="removeColumn(\'' + r.classificationColumnId + '\')">删除</a>';
        }}], {classificationId: id});
}
function sortType(id, type) {
    wcp.post('/config/classificationColumn/updateSortType', {classificationColumnId: id, sortType: type, classificationId: classificationId})
        .then(function (d) { wcp.show(d); columns.load(); });
}
function removeColumn(id) {
    wcp.send('/config/classificationColumn/deleteClassificationColumn?classificationId=' + classificationId, 'application/json', id)
        .then(function (d) { wcp.show(d, '已删除'); columns.load(); });
}
function saveSort() {
    var list = Array.prototype.map.call(document.querySelectorAll('#columns input[data-id]'), function (e) {
        return {classificationColumnId: e.dataset.id, sortNum: e.value};
    }).sort(function (a, b) { return a.sortNum - b.sortNum; });
    wcp.postJson('/config/classificationColumn/saveSortNum?classificationId=' + classificationId, list).then(function (d) { wcp.show(d); columns.load(); });
}
</script>
</body>
</html>
