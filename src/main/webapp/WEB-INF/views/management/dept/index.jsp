<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>部门管理</h1>
<table><tr><td valign="top">
    <p><input id="searchText" placeholder="部门名称"> <button onclick="search()">查询</button>
        <button onclick="edit({parentId: '0', sortNum: 1})">新增顶级部门</button></p>
    <div id="deptTree"></div>
</td><td valign="top">
    <form id="deptForm" hidden>
        <input type="hidden" name="deptId">
        <input type="hidden" name="parentId">
        <p>编码：<span id="deptCode"></span></p>
        <p><label>部门名称 <input name="deptName" required></label></p>
        <p><label>部门编号 <input name="deptNum"></label></p>
        <p><label>排序 <input name="sortNum" type="number"></label></p>
        <p><label>部门领导 <input name="deptLeaderName" readonly></label><input type="hidden" name="deptLeaderId">
            <button type="button" onclick="pickLeader()">选择</button></p>
        <button type="submit">保存</button>
        <button type="button" id="addSub" onclick="edit({parentId: deptForm.deptId.value, sortNum: 1})">新增下级部门</button>
        <button type="button" id="remove" onclick="removeDept()">删除</button>
    </form>
    <p id="message"></p>
</td></tr></table>
<script>
var form = document.getElementById('deptForm');
function label(n) {
    return '<a href="javascript:void(0)" onclick="openDept(\'' + n.id + '\')">' + wcp.esc(n.text) + '</a>';
}
function load() {
    wcp.post('/management/dept/listDeptByTree').then(function (nodes) { wcp.tree('deptTree', nodes, label); });
}
function search() {
    if (!searchText.value) { load(); return; }
    wcp.post('/management/dept/listDeptByTreeForSearch', {searchText: searchText.value})
        .then(function (nodes) { wcp.tree('deptTree', nodes, label); });
}
function openDept(deptId) {
    wcp.post('/management/dept/getDeptInfo', {deptId: deptId}).then(edit);
}
function edit(dept) {
    form.hidden = false;
    ['deptId', 'parentId', 'deptName', 'deptNum', 'sortNum', 'deptLeaderId', 'deptLeaderName'].forEach(function (f) {
        form[f].value = dept[f] == null ? '' : dept[f];
    });
    document.getElementById('deptCode').textContent = dept.deptCode || '（保存时生成）';
    document.getElementById('addSub').hidden = document.getElementById('remove').hidden = !dept.deptId;
}
function pickLeader() {
    wcp.pick('/management/user/selectUser?multiSelect=false', function (items) {
        if (items.length) { form.deptLeaderId.value = items[0].id; form.deptLeaderName.value = items[0].text; }
    });
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/dept/saveDept', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { edit(d.result); load(); }
    });
});
function removeDept() {
    if (!confirm('删除该部门及其下级部门？')) { return; }
    wcp.postJson('/management/dept/deleteDept', form.deptId.value).then(function (d) {
        if (wcp.show(d).success) { form.hidden = true; load(); }
    });
}
load();
</script>
</body>
</html>
