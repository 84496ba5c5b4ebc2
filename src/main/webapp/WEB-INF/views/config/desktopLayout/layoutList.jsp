<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>桌面布局</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>桌面布局</h1>
<p><input id="searchText" placeholder="布局名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/desktopLayout/editLayout">新增</a> <button onclick="removeLayouts()">删除</button>
    <a href="${ctx}/config/desktopLayout/editPersonalLayout">我的个人桌面布局</a> <a href="${ctx}/config/desktopPart">桌面栏目</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/desktopLayout/getLayoutPageList', 'layoutId', [
    {field: 'layoutName', title: '名称'}, {title: '启用', render: function (r) { return r.enablingState ? '是' : '否'; }},
    {field: 'sortNum', title: '排序'}, {field: 'permissionName', title: '权限名称'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/desktopLayout/editLayout?layoutId=' + r.layoutId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/desktop?layoutId=' + r.layoutId + '" target="_blank">预览</a>';
    }}]);
function removeLayouts() {
    wcp.postJson('/config/desktopLayout/deleteLayout', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
