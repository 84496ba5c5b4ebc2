<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>关键字参数项</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>关键字参数项</h1>
<p><input id="searchText" placeholder="参数名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/keywordParam/editParam?keywordId=${keywordId}">新增</a> <button onclick="removeParams()">删除</button>
    <a href="${ctx}/management/keyword">返回关键字</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/keywordParam/getParamList', 'paramId', [
    {field: 'paramName', title: '参数名称'}, {field: 'paramValue', title: '参数值'}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/keywordParam/editParam?keywordId=${keywordId}&parid=' + r.paramId + '">编辑</a>';
    }}], {keywordId: '${keywordId}'});
function removeParams() {
    if (!confirm('删除选中的参数项？')) { return; }
    wcp.postJson('/management/keywordParam/deleteParam', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
