<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择图标</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择图标</h1>
<p><input id="searchText" placeholder="图标名称" oninput="show()"> <button onclick="choose()">确定</button></p>
<p id="message"></p>
<div id="icons"></div>
<script>
/* The icon classes the program itself uses; the choice ({id, text}) goes to the page that opened it (wcp.picked). */
var multiSelect = '${multiSelect}' !== 'false';
var icons = ['address-book', 'bars', 'bell', 'book', 'calendar', 'check', 'cog', 'comment', 'copy', 'download', 'edit',
    'envelope', 'exclamation-triangle', 'file-o', 'file-text-o', 'filter', 'flag', 'folder-o', 'group', 'hand-o-left',
    'hand-o-right', 'home', 'info-circle', 'institution', 'key', 'link', 'list-ul', 'lock', 'map-o', 'minus', 'pencil',
    'plus', 'plus-square', 'print', 'refresh', 'reply', 'save', 'search', 'search-plus', 'share', 'star', 'table', 'tag',
    'times', 'trash-o', 'upload', 'user', 'users'].map(function (n) { return 'fa fa-' + n; });
function show() {
    var q = document.getElementById('searchText').value;
    document.getElementById('icons').innerHTML = icons.filter(function (i) { return i.indexOf(q) >= 0; }).map(function (i) {
        return '<label style="display:inline-block;width:220px"><input type="' + (multiSelect ? 'checkbox' : 'radio') + '" name="icon" value="' + i + '"> <i class="' + i + '"></i> ' + i + '</label>';
    }).join('');
}
show();
function choose() {
    var rows = Array.prototype.map.call(document.querySelectorAll('#icons input:checked'), function (e) { return {id: e.value, text: e.value}; });
    wcp.picked(rows);
}
</script>
</body>
</html>
