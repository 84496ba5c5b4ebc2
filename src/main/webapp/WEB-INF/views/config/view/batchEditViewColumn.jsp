<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>批量修改视图列</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>批量修改视图列</h1>
<p>勾选要修改的列，只填要改的项：空着的项保持原值。</p>
<table id="columns" border="1"></table>
<form id="batchForm">
    <p><label>宽度 <input name="displayWidth" type="number"></label>
        <label>输出格式 <input name="outputFormat"></label>
        <label>列对齐 <select name="columnPosition"><option value=""></option><option value="left">左</option><option value="center">中</option><option value="right">右</option></select></label>
        <label>标题对齐 <select name="titlePosition"><option value=""></option><option value="left">左</option><option value="center">中</option><option value="right">右</option></select></label></p>
    <p><label>锁定 <select name="enableFrozen"><option value=""></option><option value="true">是</option><option value="false">否</option></select></label>
        <label>可排序 <select name="enableOrder"><option value=""></option><option value="true">是</option><option value="false">否</option></select></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/view/designView?viewId=<c:out value='${viewId}'/>">返回</a>
</form>
<p id="message"></p>
<script>
var viewId = '<c:out value="${viewId}"/>';
var grid = wcp.grid('columns', '/config/viewColumn/getViewColumnList', 'columnId', [
    {field: 'columnTitle', title: '标题'}, {field: 'fieldName', title: '字段'}, {field: 'displayWidth', title: '宽度'},
    {field: 'columnPosition', title: '列对齐'}, {field: 'titlePosition', title: '标题对齐'},
    {title: '锁定', render: function (r) { return r.enableFrozen ? '是' : '否'; }},
    {title: '可排序', render: function (r) { return r.enableOrder ? '是' : '否'; }}], {viewId: viewId});
document.getElementById('batchForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var v = wcp.values(this), column = {};
    Object.keys(v).forEach(function (k) { if (v[k] !== '') { column[k] = v[k]; } });
    wcp.postJson('/config/viewColumn/batchEditViewColumn?viewId=' + viewId,
        {idsList: JSON.stringify(grid.selected()), viewColumn: JSON.stringify(column)}).then(function (d) { wcp.show(d, '已保存'); grid.load(); });
});
</script>
</body>
</html>
