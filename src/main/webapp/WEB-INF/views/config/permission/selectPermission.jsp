<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择权限</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择权限</h1>
<p><input id="searchText" placeholder="权限名称"> <button onclick="load()">查询</button>
    <button onclick="done()">确定</button> ${multiSelect ? '（可多选）' : '（单选）'}</p>
<p id="message"></p>
<div id="permissionTree"></div>
<script>
var multiSelect = ${multiSelect == true};
function load() {
    wcp.post('/config/permission/listPermissionByTree', {showType: 'select', searchText: searchText.value}).then(function (nodes) {
        wcp.tree('permissionTree', nodes, function (n) {
            return '<label><input type="checkbox" value="' + n.id + '" data-text="' + wcp.esc(n.attributes.permissionName) + '"> '
                + wcp.esc(n.text) + '</label> <small>' + wcp.esc(n.attributes.permissionName) + '</small>';
        });
    });
}
function done() {
    var items = wcp.chosen('permissionTree');
    if (!multiSelect && items.length > 1) { document.getElementById('message').textContent = '只能选择一个权限'; return; }
    wcp.picked(items);
}
load();
</script>
</body>
</html>
