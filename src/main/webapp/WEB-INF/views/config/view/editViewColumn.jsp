<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑视图列</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑视图列</h1>
<form id="columnForm">
    <input type="hidden" name="columnId" value="${viewColumn.columnId}">
    <input type="hidden" name="viewId" value="${viewColumn.viewId}">
    <input type="hidden" name="tableName" value="<c:out value='${viewColumn.tableName}'/>">
    <p><label>标题 <input name="columnTitle" value="<c:out value='${viewColumn.columnTitle}'/>" required></label>
        <label>字段 <select name="fieldName" id="fieldName"><option><c:out value="${viewColumn.fieldName}"/></option></select></label></p>
    <p><label>内容 <select name="contentType">
            <option value="0" ${viewColumn.contentType == 1 ? '' : 'selected'}>字段值</option>
            <option value="1" ${viewColumn.contentType == 1 ? 'selected' : ''}>表达式</option></select></label>
        <label>表达式 <input name="expression" size="50" value="<c:out value='${viewColumn.expression}'/>"></label></p>
    <p><label>宽度 <input name="displayWidth" type="number" value="${viewColumn.displayWidth}"></label>
        <label>输出格式 <input name="outputFormat" value="<c:out value='${viewColumn.outputFormat}'/>"></label>
        <label>列对齐 <select name="columnPosition">
            <option value="left" ${viewColumn.columnPosition == 'left' ? 'selected' : ''}>左</option>
            <option value="center" ${viewColumn.columnPosition == 'center' ? 'selected' : ''}>中</option>
            <option value="right" ${viewColumn.columnPosition == 'right' ? 'selected' : ''}>右</option></select></label>
        <label>标题对齐 <select name="titlePosition">
            <option value="left" ${viewColumn.titlePosition == 'left' ? 'selected' : ''}>左</option>
            <option value="center" ${viewColumn.titlePosition == 'center' ? 'selected' : ''}>中</option>
            <option value="right" ${viewColumn.titlePosition == 'right' ? 'selected' : ''}>右</option></select></label></p>
    <p><label><input type="checkbox" name="enableFrozen" value="true" data-off="false" ${viewColumn.enableFrozen ? 'checked' : ''}> 锁定</label>
        <label><input type="checkbox" name="enableOrder" value="true" data-off="false" ${viewColumn.enableOrder ? 'checked' : ''}> 可排序</label></p>
    <p><label><input type="checkbox" name="enableCustomStyle" value="true" data-off="false" ${viewColumn.enableCustomStyle ? 'checked' : ''}> 自定义样式</label><br>
        <textarea name="customStyleJs" rows="2" cols="80"><c:out value="${viewColumn.customStyleJs}"/></textarea></p>
    <p><label><input type="checkbox" name="enableCustomFormatter" value="true" data-off="false" ${viewColumn.enableCustomFormatter ? 'checked' : ''}> 自定义格式化</label><br>
        <textarea name="customFormatterJs" rows="2" cols="80"><c:out value="${viewColumn.customFormatterJs}"/></textarea></p>
    <button type="submit">保存</button> <a href="${ctx}/config/view/designView?viewId=${viewColumn.viewId}">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('columnForm');
fetch(wcp.ctx + '/config/table/selectColumnListByTableName?tableName=' + encodeURIComponent(form.tableName.value)).then(function (r) { return r.json(); }).then(function (d) {
    var current = form.fieldName.value;
    form.fieldName.innerHTML = '<option value=""></option>' + (d.rows || d).map(function (c) {
        return '<option value="' + wcp.esc(c.columnName) + '"' + (c.columnName === current ? ' selected' : '') + '>' + wcp.esc(c.columnName + ' ' + (c.displayName || '')) + '</option>';
    }).join('');
    if (current && form.fieldName.value !== current) { form.fieldName.add(new Option(current, current, true, true)); }
});
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/viewColumn/saveViewColumn', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/view/designView?viewId=' + form.viewId.value; }
    });
});
</script>
</body>
</html>
