<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>批量下载</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>批量下载</h1>
<p><button onclick="grid.load()">刷新</button> <button onclick="removeTasks()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/batchDownload/getBatchDownloadList', 'downloadId', [
    {field: 'zipFileName', title: '文件'}, {field: 'moduleName', title: '模块'}, {field: 'zipState', title: '状态'},
    {title: '时间', render: function (r) { return r.createTime ? new Date(r.createTime).toLocaleString() : ''; }},
    {title: '操作', render: function (r) {
        return (r.zipState === '压缩完成' ? '<a href="' + wcp.ctx + '/management/batchDownload/downLoadZipFile?id=' + r.downloadId + '">下载</a> ' : '')
            + '<a href="javascript:void(0)" onclick="zip(\'' + r.downloadId + '\')">重新压缩</a>';
    }}], {sort: 'downloadId', order: 'desc'});
function zip(id) { wcp.post('/management/batchDownload/startZipFile', {batchDownloadId: id}).then(function (d) { wcp.show(d); grid.load(); }); }
function removeTasks() {
    wcp.postJson('/management/batchDownload/deleteBatchDownload', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
