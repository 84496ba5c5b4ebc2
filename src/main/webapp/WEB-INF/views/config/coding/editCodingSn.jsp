<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流水号</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>流水号</h1>
<p><input id="searchText" placeholder="编码前缀"> <button onclick="grid.load({searchText: searchText.value})">查询</button>
    <a href="${ctx}/config/coding">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var grid = wcp.grid('list', '/config/coding/getSnLsit', 'codingSnId', [
    {field: 'codingFormat', title: '编码前缀'},
    {title: '当前流水号', render: function (r) { return '<input size="6" id="sn' + r.codingSnId + '" value="' + wcp.esc(r.currentSn) + '">'; }},
    {title: '最后修改人', render: function (r) { return wcp.esc(r.modifyUserName || r.createUserName); }},
    {title: '操作', render: function (r) { return '<button onclick="saveSn(\'' + r.codingSnId + '\')">保存</button>'; }}], {codingId: '${codingId}'});
function saveSn(id) {
    wcp.postJson('/config/coding/updateSn', {codingSnId: id, currentSn: document.getElementById('sn' + id).value})
        .then(function (d) { wcp.show(d, '已保存'); grid.load(); });
}
</script>
</body>
</html>
