<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>桌面栏目</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>桌面栏目</h1>
<p><input id="searchText" placeholder="栏目名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/desktopPart/editPart">新增</a> <button onclick="removeParts()">删除</button>
    <a href="${ctx}/config/desktopLayout">桌面布局</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var contentTypes = {'0': '网页内容', '1': '数据'};
var grid = wcp.grid('list', '/config/desktopPart/getPartPageList', 'partId', [
    {field: 'partName', title: '名称'}, {title: '显示内容', render: function (r) { return contentTypes[r.displayContentType] || wcp.esc(r.displayContentType); }},
    {field: 'moduleName', title: '模块'}, {field: 'partHeight', title: '高度'}, {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/desktopPart/editPart?partId=' + r.partId + '">编辑</a>';
    }}]);
function removeParts() {
    wcp.postJson('/config/desktopPart/deletePart', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
