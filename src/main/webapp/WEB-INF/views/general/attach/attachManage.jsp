<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>附件管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>附件管理：<c:out value="${module.moduleName}"/></h1>
<c:if test="${isSave}"><p><input type="file" id="file" multiple> <button onclick="upload()">上传</button>
    <c:if test="${module.enableAttachTemplate}"><button onclick="fromTemplate()">从模板添加</button></c:if></p></c:if>
<p><button onclick="zipSelected()">打包下载选中</button>
    <c:if test="${isSave}"><button onclick="remove()">删除选中</button> <button onclick="convert()">转为 PDF/OFD</button></c:if>
    <c:if test="${module.enableFilePermission}"><a href="${ctx}/management/filePermission/editFilePermission?moduleId=${module.moduleId}&relationTableId=${tableId}&relationKeyId=${keyId}">文件权限</a></c:if></p>
<p id="message"></p>
<table id="attachs" border="1"></table>
<script>
var moduleId = '${module.moduleId}', tableId = '${tableId}', keyId = '${keyId}';
function selected() { return Array.prototype.map.call(document.querySelectorAll('#attachs input:checked'), function (e) { return e.value; }); }
function load() {
    fetch(wcp.ctx + '/general/getAttachList', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
        body: new URLSearchParams({moduleId: moduleId, keyId: keyId})}).then(function (r) { return r.text(); }).then(function (t) {
        document.getElementById('attachs').innerHTML = '<tr><th></th><th>文件</th><th>大小</th><th>上传人</th><th>时间</th><th></th></tr>'
            + wcp.parseIds(t).map(function (a) {
                return '<tr><td><input type="checkbox" value="' + a.attachId + '"></td><td>' + wcp.esc(a.physicalName) + '</td><td>' + wcp.esc(a.fileSize)
                    + '</td><td>' + wcp.esc(a.createUserName) + '</td><td>' + wcp.esc(a.createDate && new Date(a.createDate).toLocaleString()) + '</td><td>'
                    + '<a target="_blank" href="' + wcp.ctx + '/general/viewFile?attachId=' + a.attachId + '">查看</a> '
                    + '<a href="javascript:void(0)" onclick="downloadAttach(\'' + a.attachId + '\')">下载</a> '
                    + (a.extension === '.pdf' ? '<a href="' + wcp.ctx + '/general/signPdfView?attachId=' + a.attachId + '">签章</a> ' : '')
                    + (a.thumbnailViewUrl ? '<img src="' + wcp.ctx + '/general/getImageThumbnailStream?moduleId=' + moduleId + '&keyId=' + keyId + '" height="40">' : '')
                    + '</td></tr>';
            }).join('');
    });
}
/* a download is checked by beforeDownloadAttach first, then streamed */
function downloadAttach(id) {
    fetch(wcp.ctx + '/general/beforeDownloadAttach', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
        body: new URLSearchParams({attachId: id})}).then(function (r) { return r.text(); }).then(function (t) {
            if (t === 'success') { location.href = wcp.ctx + '/general/downloadAttach?attachId=' + id; }
            else { wcp.show({success: false, error: {message: t === 'noAuthorize' ? '对不起，您无权限下载此附件！' : '对不起，不存在此附件！'}}); }
        });
}
function upload() {
    Array.prototype.forEach.call(document.getElementById('file').files, function (f) {
        var data = new FormData();
        data.append('file', f);
        fetch(wcp.ctx + '/general/uploadFile?moduleId=' + moduleId + '&tableId=' + tableId + '&keyId=' + keyId + '&attachType=0&autoSave=1',
            {method: 'POST', body: data}).then(function (r) { return r.text(); }).then(function (t) { wcp.show(wcp.parseIds(t), '已上传'); load(); });
    });
}
/* the chosen attachment templates' files become the record's attachments */
function fromTemplate() {
    wcp.pick('/management/attachTemplate/selectTemplateIndex?moduleId=' + moduleId, function (items) {
        items.forEach(function (t) {
            fetch(wcp.ctx + '/general/uploadAttachTemplate?' + new URLSearchParams({moduleId: moduleId, tableId: tableId, keyId: keyId, templateId: t.id,
                attachType: 0, autoSave: 1}), {method: 'POST'}).then(function (r) { return r.text(); }).then(function (t) { wcp.show(wcp.parseIds(t), '已添加'); load(); });
        });
    });
}
function remove() {
    wcp.postJson('/general/deleteAttachs', selected().map(function (id) { return {attachId: id}; })).then(function (d) { wcp.show(d); load(); });
}
function convert() { wcp.postJson('/general/fileToPdfAndOfd', selected()).then(function (d) { wcp.show(d, '已转换'); load(); }); }
function zipSelected() {
    var ids = selected();
    if (ids.length) { location.href = wcp.ctx + '/general/batchDownloadAttach?ids=' + ids.join(','); }
}
load();
</script>
</body>
</html>
