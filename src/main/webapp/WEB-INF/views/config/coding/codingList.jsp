<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编码配置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编码配置</h1>
<p><input id="searchText" placeholder="编码名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/coding/editCoding?moduleId=<c:out value='${moduleId}'/>">新增</a> <button onclick="removeCodings()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var moduleId = '<c:out value="${moduleId}"/>';
var grid = wcp.grid('list', '/config/coding/getCodingPageList', 'codingId', [
    {field: 'codingName', title: '编码名称'}, {field: 'codingFormat', title: '编码格式'},
    {title: '按前缀重新计数', render: function (r) { return r.enableRecount === '1' ? '是' : '否'; }},
    {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        var q = '?codingId=' + r.codingId;
        return '<a href="' + wcp.ctx + '/config/coding/editCoding' + q + '&moduleId=' + wcp.esc(r.moduleId) + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/config/coding/designCodingSection' + q + '">编码段</a> '
            + '<a href="' + wcp.ctx + '/config/coding/editCodingSn' + q + '">流水号</a> '
            + '<a href="' + wcp.ctx + '/config/coding/getCodingSnPopup' + q + '">取号</a>';
    }}], {moduleId: moduleId});
function removeCodings() {
    wcp.postJson('/config/coding/deleteCoding', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
