<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑菜单</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑菜单</h1>
<form id="menuForm">
    <input type="hidden" name="menuId" value="${menu.menuId}">
    <input type="hidden" name="isStatic" value="${menu.isStatic}">
    <p><label>菜单名称 <input name="menuName" value="<c:out value='${menu.menuName}'/>" required></label></p>
    <p><label><input type="checkbox" name="state" value="true" data-off="false" ${menu.state ? 'checked' : ''}> 启用</label></p>
    <p><label><input type="checkbox" name="isPermission" value="true" data-off="false" ${menu.isPermission ? 'checked' : ''}> 按权限显示</label>
        <label>权限标识 <input name="permissionName" value="<c:out value='${menu.permissionName}'/>"></label>
        <button type="button" onclick="wcp.pick('/config/permission/selectPermissionIndex?multiSelect=false', function (i) { if (i.length) { menuForm.permissionName.value = i[0].text; } })">选择</button></p>
    <p><label>排序 <input name="sortNum" type="number" value="${menu.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/management/menu">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('menuForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/menu/saveMenu', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/management/menu'; }
    });
});
</script>
</body>
</html>
