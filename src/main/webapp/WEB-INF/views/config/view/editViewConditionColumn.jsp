<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑查询条件</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑查询条件</h1>
<c:set var="cc" value="${viewConditionColumn}"/>
<form id="conditionForm">
    <input type="hidden" name="columnId" value="${cc.columnId}">
    <input type="hidden" name="viewId" value="${cc.viewId}">
    <input type="hidden" name="tableName" value="<c:out value='${cc.tableName}'/>">
    <p><label>标题 <input name="columnTitle" value="<c:out value='${cc.columnTitle}'/>" required></label>
        <label>字段 <select name="columnName" id="columnName"><option><c:out value="${cc.columnName}"/></option></select></label></p>
    <p><label>字段类型 <select name="columnType">
            <option value="0" ${cc.columnType == 0 ? 'selected' : ''}>文本</option>
            <option value="1" ${cc.columnType == 1 ? 'selected' : ''}>数字</option>
            <option value="2" ${cc.columnType == 2 ? 'selected' : ''}>日期</option></select></label>
        <label>日期格式 <input name="dateFormat" value="<c:out value='${cc.dateFormat}'/>"></label></p>
    <p><label>显示方式 <select name="displayMode">
            <option value="0" ${cc.displayMode == 0 ? 'selected' : ''}>输入框</option>
            <option value="1" ${cc.displayMode == 1 ? 'selected' : ''}>单选</option>
            <option value="2" ${cc.displayMode == 2 ? 'selected' : ''}>多选</option>
            <option value="3" ${cc.displayMode == 3 ? 'selected' : ''}>下拉</option>
            <option value="4" ${cc.displayMode == 4 ? 'selected' : ''}>选择框</option></select></label>
        <label>查询方式 <select name="searchMode">
            <option value="0" ${cc.searchMode == 0 ? 'selected' : ''}>等于</option>
            <option value="1" ${cc.searchMode == 1 ? 'selected' : ''}>不等于</option>
            <option value="2" ${cc.searchMode == 2 ? 'selected' : ''}>包含</option>
            <option value="3" ${cc.searchMode == 3 ? 'selected' : ''}>不包含</option>
            <option value="4" ${cc.searchMode == 4 ? 'selected' : ''}>区间</option>
            <option value="5" ${cc.searchMode == 5 ? 'selected' : ''}>自定义SQL</option></select></label>
        <label>自定义查询SQL <input name="customSearchSql" size="40" value="<c:out value='${cc.customSearchSql}'/>"></label></p>
    <p><label>行 <input name="rowNum" type="number" value="${cc.rowNum}"></label>
        <label>列 <input name="columnNum" type="number" value="${cc.columnNum}"></label>
        <label>宽度 <input name="displayWidth" type="number" value="${cc.displayWidth}"></label>
        <label>默认值 <input name="defaultValue" value="<c:out value='${cc.defaultValue}'/>"></label></p>
    <p><label>数据源 <select name="dataSourceType">
            <option value="0" ${cc.dataSourceType == 0 ? 'selected' : ''}>自定义</option>
            <option value="1" ${cc.dataSourceType == 1 ? 'selected' : ''}>部门</option>
            <option value="2" ${cc.dataSourceType == 2 ? 'selected' : ''}>SQL</option>
            <option value="3" ${cc.dataSourceType == 3 ? 'selected' : ''}>关键字</option>
            <option value="4" ${cc.dataSourceType == 4 ? 'selected' : ''}>字典值</option></select></label>
        <label>自定义数据项(分号分隔) <input name="dataSourceCustomItems" value="<c:out value='${cc.dataSourceCustomItems}'/>"></label></p>
    <p><label>数据源SQL <input name="dataSourceSql" size="60" value="<c:out value='${cc.dataSourceSql}'/>"></label></p>
    <p><label>关键字ID <input name="dataSourceKeywordId" value="${cc.dataSourceKeywordId}"></label>
        <label><input type="checkbox" name="enableJoinParent" value="true" data-off="false" ${cc.enableJoinParent ? 'checked' : ''}> 连带上级关键字</label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/view/designView?viewId=${cc.viewId}">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('conditionForm');
fetch(wcp.ctx + '/config/table/selectColumnListByTableName?tableName=' + encodeURIComponent(form.tableName.value)).then(function (r) { return r.json(); }).then(function (d) {
    var current = form.columnName.value;
    form.columnName.innerHTML = '<option value=""></option>' + (d.rows || d).map(function (c) {
        return '<option value="' + wcp.esc(c.columnName) + '"' + (c.columnName === current ? ' selected' : '') + '>' + wcp.esc(c.columnName + ' ' + (c.displayName || '')) + '</option>';
    }).join('');
    if (current && form.columnName.value !== current) { form.columnName.add(new Option(current, current, true, true)); }
});
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/viewConditionColumn/saveViewConditionColumn', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/view/designView?viewId=' + form.viewId.value; }
    });
});
</script>
</body>
</html>
