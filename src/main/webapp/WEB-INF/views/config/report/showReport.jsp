<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>报表</h1>
<p id="reports"></p>
<iframe id="report" name="report" style="width:100%;height:600px" frameborder="1"></iframe>
<script>
/* Each report opens through /general/showReport, which hands it to the report engine. */
wcp.post('/config/report/getReportList', {moduleId: '<c:out value="${moduleId}"/>'}).then(function (list) {
    document.getElementById('reports').innerHTML = list.map(function (r) {
        return '<a target="report" href="' + wcp.ctx + '/general/showReport?reportId=' + r.reportId + '">' + wcp.esc(r.reportName) + '</a>';
    }).join(' ');
});
</script>
</body>
</html>
