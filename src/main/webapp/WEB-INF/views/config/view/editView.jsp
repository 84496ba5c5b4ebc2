<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑视图</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑视图</h1>
<form id="viewForm">
    <input type="hidden" name="viewId" value="${view.viewId}">
    <input type="hidden" name="moduleId" value="${view.moduleId}">
    <input type="hidden" id="parentId" value="-1">
    <p><label>视图名称 <input name="viewName" value="<c:out value='${view.viewName}'/>" required></label>
        <label>视图标识 <input name="viewIdentify" value="<c:out value='${view.viewIdentify}'/>" required></label>
        <label>排序 <input name="sortNum" type="number" value="${view.sortNum}"></label></p>
    <p><label>打开表单 <select name="openFormId" id="openFormId"><option value="${view.openFormId}"><c:out value="${view.openFormName}"/></option></select></label>
        <input type="hidden" name="openFormName" value="<c:out value='${view.openFormName}'/>"></p>
    <p><label><input type="checkbox" name="enablePagination" value="true" data-off="false" ${view.enablePagination ? 'checked' : ''}> 分页</label>
        <label>分页位置 <select name="paginationType">
            <option value="bottom" ${view.paginationType == 'bottom' ? 'selected' : ''}>底部</option>
            <option value="top" ${view.paginationType == 'top' ? 'selected' : ''}>顶部</option>
            <option value="both" ${view.paginationType == 'both' ? 'selected' : ''}>顶部和底部</option></select></label>
        <label><input type="checkbox" name="enableDefineConfig" value="true" data-off="false" ${view.enableDefineConfig ? 'checked' : ''}> 自定义分页设置</label>
        <label>每页条数 <input name="pageSize" size="4" value="<c:out value='${view.pageSize}'/>"></label>
        <label>可选条数 <input name="pageList" value="<c:out value='${view.pageList}'/>"></label></p>
    <p><label>列表样式 <select name="listStyleType">
            <option value="0" ${view.listStyleType == 0 ? 'selected' : ''}>列表</option>
            <option value="1" ${view.listStyleType == 1 ? 'selected' : ''}>分组</option>
            <option value="2" ${view.listStyleType == 2 ? 'selected' : ''}>树形</option></select></label>
        <label>前置视图 <select name="frontViewType">
            <option value="0" ${view.frontViewType == 1 ? '' : 'selected'}>无</option>
            <option value="1" ${view.frontViewType == 1 ? 'selected' : ''}>自定义页面</option></select></label>
        <label>前置视图名称 <input name="frontViewName" value="<c:out value='${view.frontViewName}'/>"></label></p>
    <p><label><input type="checkbox" name="enablePermission" value="true" data-off="false" ${view.enablePermission ? 'checked' : ''}> 启用权限</label>
        <label>权限标识 <input name="permissionName" id="permissionName" size="50" value="<c:out value='${view.permissionName}'/>"></label>
        <button type="button" onclick="generatePermission()">生成权限</button></p>
    <p><label>描述 <input name="remark" size="60" value="<c:out value='${view.remark}'/>"></label></p>
    <button type="submit">保存并设计</button>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('viewForm');
function get(url) { return fetch(wcp.ctx + url).then(function (r) { return r.json(); }); }
wcp.post('/config/form/getFormListForSelect', {moduleId: form.moduleId.value}).then(function (l) {
    var current = form.openFormId.value;
    form.openFormId.innerHTML = '<option value=""></option>' + l.map(function (f) {
        return '<option value="' + f.formId + '"' + (String(f.formId) === current ? ' selected' : '') + '>' + wcp.esc(f.formName) + '</option>';
    }).join('');
});
function generatePermission() {
    get('/config/view/generatePermission?moduleId=' + form.moduleId.value).then(function (d) {
        if (wcp.show(d, '已生成权限').success) {
            document.getElementById('permissionName').value = d.result.permissionName + '.' + form.viewIdentify.value;
            document.getElementById('parentId').value = d.result.parentId;
        }
    });
}
form.addEventListener('submit', function (e) {
    e.preventDefault();
    var v = wcp.values(form);
    v.openFormName = form.openFormId.selectedIndex > 0 ? form.openFormId.options[form.openFormId.selectedIndex].text : '';
    get('/config/view/viewIdentifyCount?' + new URLSearchParams({viewId: v.viewId, viewIdentify: v.viewIdentify, moduleId: v.moduleId})).then(function (free) {
        if (!free) { document.getElementById('message').textContent = '视图标识已存在'; return; }
        wcp.postJson('/config/view/saveView?parentId=' + document.getElementById('parentId').value, v).then(function (d) {
            if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/view/designView?viewId=' + d.result.viewId; }
        });
    });
});
</script>
</body>
</html>
