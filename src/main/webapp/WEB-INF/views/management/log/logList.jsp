<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%-- The operation log; auditLogList.jsp and securityLogList.jsp show the same page over their own list. --%>
<c:set var="title" value="${empty title ? '操作日志' : title}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${title}</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>${title}</h1>
<form id="filter" method="post">
    <input type="hidden" name="isAuditLog" value="${empty isAuditLog ? 0 : isAuditLog}">
    <input type="hidden" name="parentTable" value="<c:out value='${parentTable}'/>">
    <input type="hidden" name="parentKey" value="<c:out value='${parentKey}'/>">
    <input name="searchText" placeholder="模块名称或操作人"> <input name="type" placeholder="操作类型">
    <input name="starttime" type="date"> 至 <input name="endtime" type="date">
    <button type="button" onclick="grid.load(wcp.values(this.form))">查询</button>
    <button type="submit" formaction="${ctx}/management/log/exportExcel">导出Excel</button>
    <button type="submit" formaction="${ctx}/management/log/exportLog">备份</button>
    <a href="${ctx}/management/log/importIndex">恢复</a>
    <c:if test="${empty isAuditLog}"><button type="button" onclick="removeLogs()">删除</button></c:if>
</form>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '${empty listUrl ? "/management/log/getLogList" : listUrl}', 'logId', [
    {field: 'moduleName', title: '模块名称'}, {field: 'operateType', title: '操作类型'}, {field: 'action', title: '动作'},
    {field: 'documentTitle', title: '文档标题'}, {field: 'operateName', title: '操作人'}, {field: 'ipAddress', title: 'ip地址'},
    {title: '操作时间', render: function (r) { return r.operateTime ? new Date(r.operateTime).toLocaleString() : ''; }},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/log/showLog?logId=' + r.logId + '">查看</a>';
    }}], wcp.values(document.getElementById('filter')));
function removeLogs() {
    wcp.postJson('/management/log/deleteLog', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
