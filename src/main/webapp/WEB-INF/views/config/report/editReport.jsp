<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="mid" value="${empty report.moduleId ? moduleId : report.moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑报表</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑报表</h1>
<form id="reportForm">
    <input type="hidden" name="reportId" value="${report.reportId}">
    <input type="hidden" name="moduleId" value="${mid}">
    <p>所属模块：<c:out value="${moduleName}"/></p>
    <p><label>报表名称 <input name="reportName" value="<c:out value='${report.reportName}'/>" required></label></p>
    <p><label>报表类型 <select name="reportType"><option value="0" ${report.reportType == '0' ? 'selected' : ''}>UReport报表</option></select></label>
        <label>排序 <input name="sortNum" type="number" value="${report.sortNum}"></label></p>
    <p><label>报表文件 <input name="reportFile" id="reportFile" size="40" value="<c:out value='${report.reportFile}'/>" required></label>
        <input type="file" id="file" accept=".xml"> <button type="button" onclick="upload()">上传</button>（UReport 设计文件 *.ureport.xml）</p>
    <button type="submit">保存</button> <a href="${ctx}/config/report?moduleId=${mid}">返回</a>
</form>
<p id="message"></p>
<script>
function upload() {
    var fd = new FormData();
    fd.append('file', document.getElementById('file').files[0]);
    fetch(wcp.ctx + '/config/report/uploadFile', {method: 'POST', body: fd, headers: {'X-Requested-With': 'XMLHttpRequest'}})
        .then(function (r) { return r.json(); }).then(function (d) {
            if (!wcp.show(d, '已上传').success) { return; }
            if (d.result.fileName === 'repeat') { document.getElementById('message').textContent = '已有同名的报表文件'; }
            else { reportFile.value = d.result.fileName; }
        });
}
document.getElementById('reportForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var form = this;
    wcp.post('/config/report/countReportFile', {reportId: form.reportId.value, reportFile: form.reportFile.value}).then(function (free) {
        if (!free) { document.getElementById('message').textContent = '该报表文件已被其他报表使用'; return; }
        wcp.postJson('/config/report/saveReport', wcp.values(form)).then(function (d) {
            if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/report?moduleId=${mid}'; }
        });
    });
});
</script>
</body>
</html>
