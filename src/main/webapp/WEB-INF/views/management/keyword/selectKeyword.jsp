<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择关键字</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择关键字</h1>
<p><input id="searchText" placeholder="关键字名称"> <button onclick="load()">查询</button> <button onclick="done()">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
function load() {
    wcp.post('/management/keyword/getKeywordList', {keywordType: '<c:out value="${keywordType}"/>', searchText: searchText.value}).then(function (list) {
        document.getElementById('list').innerHTML = '<tr><th></th><th>关键字名称</th></tr>' + list.map(function (k) {
            return '<tr><td><input type="radio" name="keyword" value="' + k.keywordId + '"></td><td>' + wcp.esc(k.keywordName) + '</td></tr>';
        }).join('');
    });
}
function done() { wcp.picked(wcp.chosen('list')); }
load();
</script>
</body>
</html>
