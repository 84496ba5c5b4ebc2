<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${form.formName}"/></title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1><c:out value="${module.moduleName}"/> · <c:out value="${form.formName}"/></h1>
<c:if test="${not empty nodeTip}"><p><c:out value="${nodeTip}"/></p></c:if>
<c:if test="${not empty task}"><p>当前环节：<c:out value="${task.taskName}"/>
    <c:if test="${keyId > 0 && not empty task.taskId}"><a href="${ctx}/flow/dealFlow?taskId=${task.taskId}&processInstanceId=${processInstanceId}">办理</a></c:if></p></c:if>
<div id="formData">${editFormDataHtml}</div>
<c:if test="${module.enableAttach}">
<h2>附件</h2>
<table id="attachs" border="1"></table>
<p><input type="file" id="file" multiple> <button type="button" onclick="upload()">上传</button>
    <c:if test="${keyId > 0}"><a href="${ctx}/general/attachManage?moduleId=${module.moduleId}&tableId=${form.mainTableId}&keyId=${keyId}">附件管理</a></c:if></p>
</c:if>
<p>
<c:forEach items="${operations}" var="o">
    <c:if test="${o.operationName != 'SysSave' || isSavePower}">
    <button type="button" onclick="operate('${o.operationId}', '${o.operationName}')"><c:out value="${o.displayName}"/></button>
    </c:if>
</c:forEach>
<c:choose>
    <c:when test="${not empty view}"><a href="${ctx}/general/list?viewId=${view.viewId}">返回</a></c:when>
    <c:otherwise><a href="javascript:history.back()">返回</a></c:otherwise>
</c:choose>
</p>
<p id="message"></p>
<c:if test="${not empty subtabList}"><p>页签：<c:forEach items="${subtabList}" var="s"><c:out value="${s.subtabName}"/> </c:forEach></p></c:if>
<c:if test="${not empty historyList}">
<h2>流转记录</h2>
<table border="1"><tr><th>环节</th><th>处理人</th><th>意见</th><th>时间</th></tr>
<c:forEach items="${historyList}" var="h"><tr><td><c:out value="${h.taskName}"/></td><td><c:out value="${h.assigneeUserName}"/></td>
    <td><c:out value="${h.approvalComment}"/></td><td><c:out value="${h.endTime}"/></td></tr></c:forEach></table>
</c:if>
<script>
var formId = '${form.formId}', keyId = '${keyId}', viewId = '${view.viewId}', flowDefinitionId = '${flowDefinitionId}';
var moduleId = '${module.moduleId}', tableId = '${form.mainTableId}';
var added = [], removed = [];
function fields() {
    var o = {};
    document.querySelectorAll('#formData input[name], #formData select[name], #formData textarea[name]').forEach(function (e) {
        if ((e.type === 'checkbox' || e.type === 'radio') && !e.checked) { return; }
        o[e.name] = o[e.name] !== undefined && e.type === 'checkbox' ? o[e.name] + ',' + e.value : e.value;
    });
    return o;
}
function operate(id, name) {
    var q = '?operationId=' + id + '&formId=' + formId + '&keyId=' + keyId + (viewId ? '&viewId=' + viewId : '')
        + (flowDefinitionId ? '&flowDefinitionId=' + flowDefinitionId : '');
    if (name === 'SysSave' || name === 'SysSaveAndAdd') {
        /* the form's required fields (data-options required:true, as the form HTML marks them) must be filled in */
        var empty = Array.prototype.filter.call(document.querySelectorAll('#formData [name][data-options*="required:true"]'), function (e) { return !e.value; });
        if (empty.length) { wcp.show({success: false, error: {message: '请填写必填项：' + empty.map(function (e) { return e.name; }).join('，')}}); return; }
        /* the unique fields (validType formUnique, as the form HTML marks them) must not hold another record's value */
        var unique = Array.prototype.filter.call(document.querySelectorAll('#formData [name][data-options*="formUnique["]'), function (e) { return e.value; });
        Promise.all(unique.map(function (e) {
            return wcp.post('/general/formUnique', {keyId: keyId || 0, tableName: '${form.mainTableName}', columnName: e.name,
                tableKeyName: '${module.mainTableKeyName}', value: e.value}).then(function (free) { return free === false ? e.name : ''; });
        })).then(function (taken) {
            taken = taken.filter(Boolean);
            if (taken.length) { wcp.show({success: false, error: {message: '已存在相同的值：' + taken.join('，')}}); return; }
            return fetch(wcp.ctx + '/general/saveFormData' + q, {method: 'POST', body: JSON.stringify({formData: fields(), addAttachList: added, deleteAttachList: removed}),
                headers: {'Content-Type': 'application/json', 'X-Requested-With': 'XMLHttpRequest'}}).then(function (r) { return r.text(); });
        }).then(function (t) {
            if (t === undefined) { return; }
            var d = wcp.parseIds(t);
            if (wcp.show(d, '已保存').success === false) { return; }
            /* a record that has started its flow goes on to its first task */
            if (d.taskId) { location.href = wcp.ctx + '/flow/dealFlow?taskId=' + d.taskId + '&processInstanceId=' + d.processInstanceId; return; }
            var k = d.keyId || keyId;
            location.href = name === 'SysSaveAndAdd' || !viewId
                ? wcp.ctx + '/general/editFormData?formId=' + formId + (viewId ? '&viewId=' + viewId : '') + (name === 'SysSaveAndAdd' ? '' : '&keyId=' + k)
                : wcp.ctx + '/general/list?viewId=' + viewId;
        });
    } else if (name === 'SysCopyAndAdd') {
        location.href = wcp.ctx + '/general/editFormData?formId=' + formId + '&copyKeyId=' + keyId + (viewId ? '&viewId=' + viewId : '');
    } else if (name === 'SysPrinting') { window.print(); }
    else {
        /* a SQL function answers the record as it is now: its values go back into the form */
        wcp.postJson('/general/doFormFunction' + q, fields()).then(function (d) {
            if (wcp.show(d).success !== false && d.result && typeof d.result === 'object') {
                Object.keys(d.result).forEach(function (k) {
                    var e = document.querySelector('#formData [name="' + k + '"]');
                    if (e && d.result[k] != null) { e.value = d.result[k]; }
                });
            }
        });
    }
}
function attachRow(a, pending) {
    return '<tr><td>' + wcp.esc(a.physicalName) + '</td><td>' + wcp.esc(a.fileSize) + '</td><td>'
        + (pending ? '待保存' : '<a target="_blank" href="' + wcp.ctx + '/general/viewFile?attachId=' + a.attachId + '">查看</a> '
            + '<a href="javascript:void(0)" onclick="downloadAttach(\'' + a.attachId + '\')">下载</a> ')
        + '<a href="javascript:void(0)" onclick="removeAttach(\'' + a.attachId + '\')">删除</a></td></tr>';
}
var saved = [];
function showAttachs() {
    var t = document.getElementById('attachs');
    if (t) { t.innerHTML = '<tr><th>文件</th><th>大小</th><th></th></tr>' + saved.map(function (a) { return attachRow(a, false); }).join('')
        + added.map(function (a) { return attachRow(a, true); }).join(''); }
}
function loadAttachs() {
    if (keyId === '0' || !document.getElementById('attachs')) { showAttachs(); return; }
    fetch(wcp.ctx + '/general/getAttachList', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
        body: new URLSearchParams({moduleId: moduleId, keyId: keyId})}).then(function (r) { return r.text(); })
        .then(function (t) { saved = wcp.parseIds(t); showAttachs(); });
}
/* a download is checked by beforeDownloadAttach first, then streamed */
function downloadAttach(id) {
    fetch(wcp.ctx + '/general/beforeDownloadAttach', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
        body: new URLSearchParams({attachId: id})}).then(function (r) { return r.text(); }).then(function (t) {
            if (t === 'success') { location.href = wcp.ctx + '/general/downloadAttach?attachId=' + id; }
            else { wcp.show({success: false, error: {message: t === 'noAuthorize' ? '对不起，您无权限下载此附件！' : '对不起，不存在此附件！'}}); }
        });
}
function removeAttach(id) {
    added = added.filter(function (a) { return String(a.attachId) !== id; });
    saved = saved.filter(function (a) { if (String(a.attachId) === id) { removed.push({attachId: id}); return false; } return true; });
    showAttachs();
}
function upload() {
    Array.prototype.forEach.call(document.getElementById('file').files, function (f) {
        var data = new FormData();
        data.append('file', f);
        fetch(wcp.ctx + '/general/uploadFile?moduleId=' + moduleId + '&tableId=' + tableId + '&keyId=' + keyId + '&attachType=0&autoSave=0',
            {method: 'POST', body: data}).then(function (r) { return r.text(); }).then(function (t) {
                var d = wcp.parseIds(t);
                if (wcp.show(d, '已上传，保存后生效').success === false) { return; }
                added.push(d.result);
                showAttachs();
            });
    });
}
loadAttachs();
</script>
</body>
</html>
