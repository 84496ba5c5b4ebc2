<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择模块</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择模块</h1>
<p><input id="searchText" placeholder="模块名称"> <button onclick="load()">查询</button> <button onclick="choose()">确定</button></p>
<p id="message"></p>
<ul id="tree"></ul>
<script>
/* Hands the chosen modules ({id, text}) to the page that opened this one (wcp.pick). */
var multiSelect = '${multiSelect}' !== 'false';
function items(list) {
    return (list || []).map(function (n) {
        return '<li><label><input type="' + (multiSelect ? 'checkbox' : 'radio') + '" name="module" value="' + wcp.esc(n.id)
            + '" data-text="' + wcp.esc(n.text) + '"> ' + wcp.esc(n.text) + '</label>'
            + (n.children ? '<ul>' + items(n.children) + '</ul>' : '') + '</li>';
    }).join('');
}
function load() {
    wcp.post('/config/module/getModuleListByTree', {searchText: searchText.value}).then(function (d) { tree.innerHTML = items(d); });
}
function choose() {
    var rows = Array.prototype.map.call(tree.querySelectorAll('input:checked'), function (e) { return {id: e.value, text: e.dataset.text}; });
    wcp.picked(rows);
}
load();
</script>
</body>
</html>
