<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>菜单管理</h1>
<p><input id="searchText" placeholder="菜单名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/menu/editMenu">新增</a> <button onclick="removeMenus()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var yes = function (v) { return v ? '是' : '否'; };
var grid = wcp.grid('list', '/management/menu/getMenuList', 'menuId', [
    {field: 'menuName', title: '菜单名称'}, {title: '启用', render: function (r) { return yes(r.state); }},
    {title: '按权限显示', render: function (r) { return yes(r.isPermission) + ' ' + wcp.esc(r.permissionName); }},
    {title: '内置', render: function (r) { return yes(r.isStatic); }}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/menu/editMenu?menuId=' + r.menuId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/management/menu/addMenuItem?menuId=' + r.menuId + '">菜单项</a> '
            + '<a href="javascript:void(0)" onclick="copyMenu(\'' + r.menuId + '\')">复制</a>';
    }}]);
function removeMenus() {
    if (!confirm('删除选中的菜单及其菜单项？')) { return; }
    wcp.postJson('/management/menu/deleteMenu', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
function copyMenu(menuId) {
    wcp.post('/management/menu/copyMenu', {menuId: menuId}).then(function (d) { wcp.show(d, '已复制'); grid.load(); });
}
</script>
</body>
</html>
