<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>恢复日志</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>恢复日志</h1>
<form id="importForm"><p>备份文件（.db） <input type="file" name="file" accept=".db" required></p>
    <button type="submit">恢复</button> <a href="${ctx}/management/log">返回</a></form>
<p id="message"></p>
<script>
document.getElementById('importForm').addEventListener('submit', function (e) {
    e.preventDefault();
    fetch(wcp.ctx + '/management/log/importLog', {method: 'POST', body: new FormData(this), headers: {'X-Requested-With': 'XMLHttpRequest'}})
        .then(function (r) { return r.json(); })
        .then(function (d) { wcp.show(d, '已恢复 ' + d.index + ' 条日志'); });
});
</script>
</body>
</html>
