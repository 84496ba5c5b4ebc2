<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>初始化配置数据</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>初始化配置数据</h1>
<p>清空所选模块的业务表数据及其附件，不可恢复。</p>
<div id="modules"></div>
<p><button onclick="initData()">初始化</button> <a href="${ctx}/config/setting/systemConfig">返回</a></p>
<p id="message"></p>
<script>
function addNodes(nodes, depth, html) {
    (nodes || []).forEach(function (n) {
        html.push('<p style="margin-left:' + (depth * 2) + 'em"><label><input type="checkbox" value="' + n.id + '"> ' + wcp.esc(n.text) + '</label></p>');
        addNodes(n.children, depth + 1, html);
    });
    return html;
}
wcp.post('/config/module/getModuleListByTree', {}).then(function (list) {
    document.getElementById('modules').innerHTML = addNodes(list, 0, []).join('');
});
function initData() {
    var ids = Array.prototype.map.call(document.querySelectorAll('#modules input:checked'), function (e) { return e.value; });
    if (!ids.length || !confirm('确定清空所选模块的数据？')) { return; }
    wcp.postJson('/config/setting/initCnfData', ids).then(function (d) { wcp.show(d, '已初始化'); });
}
</script>
</body>
</html>
