<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表配置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>报表配置</h1>
<p><input id="searchText" placeholder="报表名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/report/editReport?moduleId=<c:out value='${moduleId}'/>">新增</a> <button onclick="removeReports()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/report/getReportPageList', 'reportId', [
    {field: 'reportName', title: '报表名称'}, {field: 'reportFile', title: '报表文件'},
    {title: '类型', render: function (r) { return r.reportType === '0' ? 'UReport' : wcp.esc(r.reportType); }}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/report/editReport?reportId=' + r.reportId + '&moduleId=' + wcp.esc(r.moduleId) + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/general/showReport?reportId=' + r.reportId + '" target="_blank">查看</a>';
    }}], {moduleId: '<c:out value="${moduleId}"/>'});
function removeReports() {
    wcp.postJson('/config/report/deleteReport', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
