<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>缓存管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>缓存管理</h1>
<p><input id="searchText" placeholder="缓存名称"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <button onclick="clearCache('/management/cache/deleteAllCacheKey', {})">清空全部缓存</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/management/cache/cacheList', 'name', [
    {field: 'name', title: '缓存名称'}, {field: 'maxElementsInMemory', title: '最大条数'}, {field: 'eternal', title: '永久'},
    {field: 'timeToIdleSeconds', title: '闲置秒数'}, {field: 'timeToLiveSeconds', title: '存活秒数'}, {field: '_keySize', title: '当前条数'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/cache/showCacheKeys?cacheName=' + encodeURIComponent(r.name) + '">查看</a> '
            + '<a href="javascript:void(0)" onclick="clearCache(\'/management/cache/deleteCacheKey\', {cacheName: \'' + wcp.esc(r.name) + '\'})">清空</a>';
    }}]);
function clearCache(url, params) {
    wcp.post(url, params).then(function (d) { wcp.show(d, '已清空'); grid.load(); });
}
</script>
</body>
</html>
