<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>配置日志</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>配置日志</h1>
<form id="query">
    <p><input name="searchText" placeholder="功能模块"> <select name="type"><option value="">全部操作</option>
        <option>新增</option><option>修改</option><option>删除</option><option>查看</option></select>
        <input name="starttime" type="date"> 至 <input name="endtime" type="date">
        <button type="submit">查询</button> <button type="button" onclick="removeLogs()">删除</button></p>
</form>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/cnfLog/getCnfLogList', 'logId', [
    {title: '时间', render: function (r) { return new Date(r.operateTime).toLocaleString(); }},
    {field: 'moduleName', title: '功能模块'}, {field: 'operateType', title: '操作'}, {field: 'action', title: '动作'},
    {field: 'operateName', title: '操作人'}, {field: 'ipAddress', title: 'IP'},
    {title: '操作', render: function (r) { return '<a href="' + wcp.ctx + '/config/cnfLog/showCnfLog?logId=' + r.logId + '">查看</a>'; }}]);
document.getElementById('query').addEventListener('submit', function (e) { e.preventDefault(); grid.load(wcp.values(this)); });
function removeLogs() {
    wcp.postJson('/config/cnfLog/delete', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
