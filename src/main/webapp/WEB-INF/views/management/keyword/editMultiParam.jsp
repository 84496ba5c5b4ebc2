<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>多级关键字参数项</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>多级关键字参数项</h1>
<p><a href="${ctx}/management/keyword/multiKeywordIndex">返回多级关键字</a>
    <input id="searchText" placeholder="参数名称"> <button onclick="load()">查询</button> <button onclick="add('0')">新增顶级参数</button></p>
<table><tr><td valign="top"><div id="paramTree"></div></td><td valign="top">
<form id="paramForm" hidden>
    <input type="hidden" name="paramId"><input type="hidden" name="keywordId" value="${keywordId}">
    <p><label>上级 <select name="parentId"></select></label></p>
    <p><label>参数名称 <input name="paramName" required></label></p>
    <p><label>参数值 <input name="paramValue" required></label></p>
    <p><label>排序 <input name="sortNum" type="number"></label></p>
    <button type="submit">保存</button> <button type="button" id="addSub" onclick="add(paramForm.paramId.value)">新增下级</button>
    <button type="button" id="remove" onclick="removeParam()">删除</button>
</form>
<p id="message"></p>
</td></tr></table>
<script>
var keywordId = '${keywordId}', form = document.getElementById('paramForm');
function load() {
    wcp.post('/management/keywordParam/listKeywordParamByTree', {keywordId: keywordId, searchText: searchText.value}).then(function (nodes) {
        wcp.tree('paramTree', nodes, function (n) {
            return '<a href="javascript:void(0)" onclick="openParam(\'' + n.id + '\')">' + wcp.esc(n.text) + '</a> <small>' + wcp.esc(n.attributes.value) + '</small>';
        });
    });
    wcp.post('/management/keywordParam/listKeywordParamByComboTree', {keywordId: keywordId}).then(function (nodes) {
        var select = form.parentId, value = select.value, add = function (list, depth) {
            (list || []).forEach(function (n) { select.add(new Option('\u3000'.repeat(depth) + n.text, n.id)); add(n.children, depth + 1); });
        };
        select.length = 0;
        add(nodes, 0);
        select.value = value;
    });
}
function openParam(id) {
    wcp.post('/management/keywordParam/getKeywordParamInfo', {keywordId: id}).then(edit);
}
function add(parentId) {
    wcp.post('/management/keywordParam/getMultiMaxSortNum', {parentId: parentId, keywordId: keywordId}).then(function (sortNum) {
        edit({parentId: parentId, sortNum: sortNum});
    });
}
function edit(p) {
    form.hidden = false;
    ['paramId', 'parentId', 'paramName', 'paramValue', 'sortNum'].forEach(function (f) { form[f].value = p[f] == null ? '' : p[f]; });
    document.getElementById('addSub').hidden = document.getElementById('remove').hidden = !p.paramId;
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/keywordParam/saveParam', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { edit(d.result); load(); }
    });
});
function removeParam() {
    if (!confirm('删除该参数及其下级？')) { return; }
    wcp.postJson('/management/keywordParam/deleteMultiParam', form.paramId.value).then(function (d) {
        if (wcp.show(d).success) { form.hidden = true; load(); }
    });
}
load();
</script>
</body>
</html>
