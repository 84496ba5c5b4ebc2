<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择角色</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body data-return-id-type="${returnIdType}">
<h1>选择角色</h1>
<p><button onclick="done()">确定</button> ${multiSelect ? '（可多选）' : '（单选）'}</p>
<p id="message"></p>
<div id="roleTree"></div>
<script>
var multiSelect = ${multiSelect};
wcp.post('/management/role/listRoleByTree', {roleId: '${roleId}' === '0' ? '' : '${roleId}'}).then(function (nodes) {
    wcp.tree('roleTree', nodes, function (n) {
        return '<label><input type="checkbox" value="' + n.id + '" data-text="' + wcp.esc(n.text) + '"> ' + wcp.esc(n.text) + '</label>';
    });
});
function done() {
    var items = wcp.chosen('roleTree');
    if (!multiSelect && items.length > 1) { document.getElementById('message').textContent = '只能选择一个角色'; return; }
    wcp.picked(items);
}
</script>
</body>
</html>
