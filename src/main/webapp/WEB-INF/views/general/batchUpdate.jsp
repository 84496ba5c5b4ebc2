<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>批量修改</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>批量修改：<c:out value="${view.viewName}"/></h1>
<form id="updateForm">
    <p><label>记录 <input id="ids" value="<c:out value='${param.ids}'/>" size="60" placeholder="记录id，逗号分隔"></label></p>
    <p><label>字段 <select name="colunm" id="colunm"></select></label></p>
    <p><label><input type="radio" name="updateType" value="0" checked> 改为</label> <input name="updateVlaue" placeholder="新值（空 = 清空）"></p>
    <p><label><input type="radio" name="updateType" value="1"> 替换</label> <input name="primaryData" placeholder="原文字"> 为 <input name="replaceData" placeholder="新文字"></p>
    <button type="submit">保存</button> <a href="${ctx}/general/list?viewId=${view.viewId}">返回</a>
</form>
<p id="message"></p>
<script>
var tableName = '<c:out value="${view.mainTableName}"/>';
wcp.post('/general/selectColumnList', {tableId: '${view.mainTableId}', tableName: tableName}).then(function (list) {
    document.getElementById('colunm').innerHTML = list.map(function (c) {
        return '<option value="' + wcp.esc(c.columnName) + '">' + wcp.esc(c.displayName) + '</option>';
    }).join('');
});
document.getElementById('updateForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var ids = document.getElementById('ids').value.split(',').filter(function (s) { return s.trim(); });
    wcp.postJson('/general/save?tableName=' + encodeURIComponent(tableName) + '&operationId=<c:out value="${param.operationId}"/>', {updateDate: wcp.values(this), idList: ids}).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/general/list?viewId=${view.viewId}'; }
    });
});
</script>
</body>
</html>
