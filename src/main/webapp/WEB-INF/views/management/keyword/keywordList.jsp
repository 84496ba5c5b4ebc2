<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>关键字管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>关键字管理</h1>
<p><input id="searchText" placeholder="关键字名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/keyword/editKeyword?keywordType=0">新增</a> <button onclick="removeKeywords()">删除</button>
    <a href="${ctx}/management/keyword/multiKeywordIndex">多级关键字</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/keyword/getKeywordPageList', 'keywordId', [
    {field: 'keywordName', title: '关键字名称'}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/keyword/editKeyword?keywordType=0&keywordId=' + r.keywordId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/management/keywordParam?keywordId=' + r.keywordId + '">参数项</a>';
    }}], {keywordType: 0});
function removeKeywords() {
    if (!confirm('删除选中的关键字及其参数项？')) { return; }
    wcp.postJson('/management/keyword/deleteKeyword', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
