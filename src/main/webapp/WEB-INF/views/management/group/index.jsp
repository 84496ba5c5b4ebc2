<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>群组管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>群组管理</h1>
<p><input id="searchText" placeholder="群组名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/group/editGroup">新增</a> <button onclick="removeGroups()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/group/getGroupList', 'groupId', [
    {field: 'groupName', title: '群组名称'}, {field: 'groupCode', title: '群组编码'}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/group/editGroup?groupId=' + r.groupId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/management/group/editGroupUsers?groupId=' + r.groupId + '">成员</a>';
    }}]);
function removeGroups() {
    wcp.postJson('/management/group/deleteGroup', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
