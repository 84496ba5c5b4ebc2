<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择参数</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择参数：<c:out value="${keyword.keywordName}"/></h1>
<p><button onclick="done()">确定</button> ${multiSelect ? '（可多选）' : '（单选）'}</p>
<p id="message"></p>
<div id="paramTree"></div>
<script>
var multiSelect = ${multiSelect == true}, joinParentText = ${joinParentText == true};
var separate = '<c:out value="${empty keyword.separate ? '/' : keyword.separate}"/>';
wcp.post('/management/keywordParam/listKeywordParamByTree', {keywordId: '${keywordId}'}).then(function (nodes) {
    var label = function (n, path) {
        var text = joinParentText && path ? path + separate + n.text : n.text;
        (n.children || []).forEach(function (c) { c.path = text; });
        return '<label><input type="checkbox" value="' + wcp.esc(n.attributes.value) + '" data-text="' + wcp.esc(text) + '"> '
            + wcp.esc(n.text) + '</label>';
    };
    wcp.tree('paramTree', nodes, function (n) { return label(n, n.path); });
});
function done() {
    var items = wcp.chosen('paramTree');
    if (!multiSelect && items.length > 1) { document.getElementById('message').textContent = '只能选择一项'; return; }
    wcp.picked(items);
}
</script>
</body>
</html>
