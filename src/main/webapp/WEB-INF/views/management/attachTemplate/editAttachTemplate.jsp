<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑附件模板</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑附件模板</h1>
<form id="templateForm">
    <input type="hidden" name="id" value="${template.id}">
    <input type="hidden" name="flowDefinitionId" value="${template.flowDefinitionId}">
    <input type="hidden" name="flowDefinitionName" value="<c:out value='${template.flowDefinitionName}'/>">
    <input type="hidden" name="uploadName" value="<c:out value='${template.uploadName}'/>">
    <input type="hidden" name="attachUrl" value="<c:out value='${template.attachUrl}'/>">
    <p><label>模板名称 <input name="templateName" value="<c:out value='${template.templateName}'/>" required></label></p>
    <p><label>模块 <select name="moduleId" id="moduleId"><option value="">（全部）</option></select></label>
        <input type="hidden" name="moduleName" value="<c:out value='${template.moduleName}'/>"></p>
    <c:if test="${not empty template.flowDefinitionName}"><p>流程：<c:out value="${template.flowDefinitionName}"/></p></c:if>
    <p>文件 <input name="physicalName" value="<c:out value='${template.physicalName}'/>" readonly>
        <input type="file" id="file"> <button type="button" onclick="upload()">上传</button> <button type="button" onclick="removeFile()">删除文件</button></p>
    <button type="submit">保存</button> <a href="${ctx}/management/attachTemplate">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('templateForm');
wcp.post('/config/module/getModuleListByComboTree', {showRoot: false}).then(function (nodes) {
    var select = document.getElementById('moduleId'), current = '${template.moduleId}';
    (function add(list, depth) {
        (list || []).forEach(function (n) {
            select.add(new Option(new Array(depth + 1).join('　') + n.text, n.id, false, String(n.id) === current));
            add(n.children, depth + 1);
        });
    })(Array.isArray(nodes) ? nodes : [], 0);
}).catch(function () { /* no modules yet: the handler answers nothing, only （全部） is offered */ });
function upload() {
    var data = new FormData();
    data.append('file', document.getElementById('file').files[0]);
    fetch(wcp.ctx + '/management/attachTemplate/uploadAttach', {method: 'POST', body: data}).then(function (r) { return r.json(); }).then(function (d) {
        if (wcp.show(d, '已上传').success === false) { return; }
        ['uploadName', 'physicalName', 'attachUrl'].forEach(function (k) { form.elements[k].value = d.result[k]; });
    });
}
function removeFile() {
    wcp.post('/management/attachTemplate/deleteFile', {uploadName: form.elements.uploadName.value, id: form.elements.id.value}).then(function () {
        ['uploadName', 'physicalName', 'attachUrl'].forEach(function (k) { form.elements[k].value = ''; });
    });
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    var o = wcp.values(form), select = document.getElementById('moduleId');
    o.moduleName = o.moduleId ? select.options[select.selectedIndex].text.trim() : '';
    wcp.postJson('/management/attachTemplate/saveKeyword', o).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/management/attachTemplate'; }
    });
});
</script>
</body>
</html>
