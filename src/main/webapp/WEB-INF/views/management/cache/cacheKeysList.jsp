<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>缓存数据</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>缓存 <c:out value="${cacheName}"/></h1>
<p><input id="searchText" placeholder="KEY"> <button onclick="load()">查询</button> <a href="${ctx}/management/cache">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<pre id="value"></pre>
<script>
var cacheName = '<c:out value="${cacheName}"/>';
function load() {
    wcp.post('/management/cache/cacheKeysList', {cacheName: cacheName, searchText: searchText.value}).then(function (keys) {
        var h = '<tr><th>KEY</th><th>操作</th></tr>';
        keys.forEach(function (k, i) {
            h += '<tr><td>' + wcp.esc(k) + '</td><td><a href="javascript:void(0)" onclick="show(' + i + ')">查看</a> '
                + '<a href="javascript:void(0)" onclick="remove(' + i + ')">删除</a></td></tr>';
        });
        document.getElementById('list').innerHTML = h;
        load.keys = keys;
    });
}
function show(i) {
    fetch(wcp.ctx + '/management/cache/cacheKey', {method: 'POST', body: new URLSearchParams({cacheName: cacheName, key: load.keys[i]})})
        .then(function (r) { return r.text(); }).then(function (t) { document.getElementById('value').textContent = t; });
}
function remove(i) {
    document.getElementById('value').textContent = '';
    wcp.post('/management/cache/deleteCacheKey', {cacheName: cacheName, key: load.keys[i]}).then(function (d) { wcp.show(d, '已删除'); load(); });
}
load();
</script>
</body>
</html>
