<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>全文检索同义词</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>全文检索同义词</h1>
<p><input id="searchText" placeholder="词语或同义词"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/management/fulltextSynonym/editFulltextSynonym">新增</a> <button onclick="removeSynonyms()">删除</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/fulltextSynonym/getFulltextSynonymList', 'id', [
    {field: 'words', title: '词语'}, {field: 'synonyms', title: '同义词'}, {field: 'createUserName', title: '创建人'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/fulltextSynonym/editFulltextSynonym?fulltextSynonymId=' + r.id + '">编辑</a>';
    }}]);
function removeSynonyms() {
    wcp.postJson('/management/fulltextSynonym/deleteFulltextSynonym', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
