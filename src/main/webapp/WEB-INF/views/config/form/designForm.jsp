<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>设计表单</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>设计表单 <c:out value="${form.formName}"/></h1>
<p><a href="${ctx}/config/form/editForm?formId=${form.formId}">表单属性</a>
    <a href="${ctx}/config/form/editFormOperation?formId=${form.formId}">表单操作和页签</a>
    <a href="${ctx}/config/module/configModule?moduleId=${form.moduleId}">返回模块</a></p>
<h2>字段</h2>
<p><select id="controlType">
    <option value="text">文本框</option><option value="textarea">多行文本</option><option value="select">下拉框</option>
    <option value="radios">单选框</option><option value="checkboxs">多选框</option><option value="datetime">日期时间</option>
    <option value="person">选择人员</option><option value="serial">流水号</option><option value="formula">计算项</option>
    <option value="upload">附件上传</option><option value="resource">资源</option><option value="listctrl">控件列表</option></select>
    <a href="javascript:void(0)" onclick="location.href = wcp.ctx + '/config/form/editFormColumn?formId=' + formId + '&type=' + controlType.value">添加字段</a></p>
<table id="columns" border="1"></table>
<h2>表单HTML</h2>
<form id="htmlForm">
    <p><textarea name="formContentHtml" rows="20" cols="120"><c:out value="${form.formContentHtml}"/></textarea></p>
    <button type="submit">保存HTML</button> <button type="button" onclick="preview()">预览</button>
</form>
<p id="message"></p>
<div id="preview" style="border:1px solid #999"></div>
<script>
var formId = '${form.formId}', form = document.getElementById('htmlForm');
var columns = wcp.grid('columns', '/config/form/getFormColumnList', 'formColumnId', [
    {field: 'displayName', title: '显示名称'}, {field: 'columnName', title: '字段'}, {field: 'controlType', title: '控件'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/form/editFormColumn?formId=' + formId + '&type=' + r.controlType + '&columnName=' + encodeURIComponent(r.columnName) + '">编辑</a>'
            + ' <a href="javascript:void(0)" onclick="removeColumn(\'' + r.formColumnId + '\')">删除</a>';
    }}], {formId: formId});
/* saveFormColumn keeps only the columns it is sent; the formula expressions and sub-item JSON go as Base64 of UTF-8. */
function base64(s) { return btoa(Array.prototype.map.call(new TextEncoder().encode(s), function (b) { return String.fromCharCode(b); }).join('')); }
function removeColumn(id) {
    fetch(wcp.ctx + '/config/form/getFormColumnList?formId=' + formId).then(function (r) { return r.json(); }).then(function (list) {
        list = list.filter(function (c) { return String(c.formColumnId) !== id; }).map(function (c) {
            if (c.controlType === 'formula' && c.expression) { c.expression = base64(c.expression); }
            if (c.listSubItemsJson) { c.listSubItemsJson = base64(c.listSubItemsJson); }
            return c;
        });
        return wcp.postJson('/config/form/saveFormColumn?formId=' + formId, list);
    }).then(function (d) { wcp.show(d, '已删除'); columns.load(); });
}
function preview() { document.getElementById('preview').innerHTML = form.formContentHtml.value; }
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/form/saveFormHtml', {formId: formId, formContentHtml: form.formContentHtml.value}).then(function (d) { wcp.show(d, '已保存'); });
});
</script>
</body>
</html>
