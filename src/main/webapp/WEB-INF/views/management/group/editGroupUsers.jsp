<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>群组成员</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>群组成员：<c:out value="${group.groupName}"/></h1>
<p><input id="searchText" placeholder="姓名"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="wcp.pick('/management/user/selectUser', addUsers)">添加成员</button>
    <button onclick="removeUsers()">移除</button> <a href="${ctx}/management/group">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var groupId = '${group.groupId}';
var grid = wcp.grid('list', '/management/group/getGroupUserList', 'id',
    [{field: 'trueName', title: '姓名'}, {field: 'groupName', title: '群组'}], {groupId: groupId});
function addUsers(items) {
    wcp.postJson('/management/group/saveGroupUsers?groupId=' + groupId, items.map(function (i) { return i.id; }))
        .then(function (d) { wcp.show(d); grid.load(); });
}
function removeUsers() {
    wcp.postJson('/management/group/deleteGroupUsers', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
