<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单项</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>菜单项</h1>
<p><a href="${ctx}/management/menu">返回菜单列表</a> <button onclick="add('0')">新增顶级菜单项</button></p>
<table><tr><td valign="top"><div id="itemTree"></div></td><td valign="top">
<form id="itemForm" hidden>
    <input type="hidden" name="itemId"><input type="hidden" name="menuId" value="${menuId}">
    <p>编码：<span id="itemCode"></span></p>
    <p><label>上级 <select name="parentId"></select></label></p>
    <p><label>名称 <input name="itemName" required></label></p>
    <p><label>图标样式 <input name="icon"></label></p>
    <p><label>类型 <select name="menuitemType"><option value="0">无链接</option><option value="1">内置视图链接</option><option value="2">自定义链接</option></select></label></p>
    <p><label>模块ID <input name="moduleId"></label> <label>视图ID <input name="viewId"></label></p>
    <p><label>自定义链接 <input name="url" size="50"></label></p>
    <p><label>打开方式 <select name="openType"><option value="0">页签</option><option value="1">新窗口</option><option value="2">弹出层</option></select></label>
        <label>宽 <input name="openWidth" type="number"></label> <label>高 <input name="openHeight" type="number"></label></p>
    <p><label><input type="checkbox" name="defaultOpened" value="true" data-off="false"> 默认打开</label></p>
    <p><label><input type="checkbox" name="isPermission" value="true" data-off="false"> 按权限显示</label>
        <label>权限标识 <input name="permissionName"></label></p>
    <p><label>排序 <input name="sortNum" type="number"></label></p>
    <button type="submit">保存</button> <button type="button" id="addSub" onclick="add(itemForm.itemId.value)">新增下级</button>
    <button type="button" id="remove" onclick="removeItem()">删除</button>
</form>
<p id="message"></p>
</td></tr></table>
<script>
var menuId = '${menuId}', form = document.getElementById('itemForm'), usedParentId = '';
var defaults = {menuitemType: '${empty menuItem ? "0" : menuItem.menuitemType}', openType: '${empty menuItem ? "0" : menuItem.openType}',
    defaultOpened: ${menuItem.defaultOpened == true}, isPermission: ${menuItem.isPermission == true}};
function load() {
    wcp.post('/management/menuItem/listMenuItemByTree', {menuId: menuId}).then(function (nodes) {
        wcp.tree('itemTree', nodes, function (n) {
            return '<a href="javascript:void(0)" onclick="openItem(\'' + n.id + '\')">' + wcp.esc(n.text) + '</a>';
        });
    });
    wcp.post('/management/menuItem/listMenuItemByComboTree', {menuId: menuId}).then(function (nodes) {
        var select = form.parentId, value = select.value, add = function (list, depth) {
            (list || []).forEach(function (n) { select.add(new Option('\u3000'.repeat(depth) + n.text, n.id)); add(n.children, depth + 1); });
        };
        select.length = 0;
        add(nodes, 0);
        select.value = value;
    });
}
function openItem(id) {
    wcp.post('/management/menuItem/getMenuItemInfo', {itemId: id}).then(edit);
}
function add(parentId) {
    wcp.post('/management/menuItem/getMaxSortNum', {parentId: parentId, menuId: menuId}).then(function (sortNum) {
        edit(Object.assign({parentId: parentId, menuId: menuId, sortNum: sortNum}, defaults));
    });
}
function edit(item) {
    form.hidden = false;
    ['itemId', 'parentId', 'itemName', 'icon', 'menuitemType', 'moduleId', 'viewId', 'url', 'openType', 'openWidth', 'openHeight',
        'permissionName', 'sortNum'].forEach(function (f) { form[f].value = item[f] == null ? '' : item[f]; });
    form.defaultOpened.checked = !!item.defaultOpened;
    form.isPermission.checked = !!item.isPermission;
    usedParentId = item.itemId ? item.parentId : '';
    document.getElementById('itemCode').textContent = item.itemCode || '（保存时生成）';
    document.getElementById('addSub').hidden = document.getElementById('remove').hidden = !item.itemId;
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/menuItem/saveMenuItem?usedParentId=' + usedParentId, wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { edit(d.result); load(); }
    });
});
function removeItem() {
    if (!confirm('删除该菜单项？')) { return; }
    wcp.postJson('/management/menuItem/deleteMenuItem', form.itemId.value).then(function (d) {
        if (wcp.show(d).success) { form.hidden = true; load(); }
    });
}
load();
</script>
</body>
</html>
