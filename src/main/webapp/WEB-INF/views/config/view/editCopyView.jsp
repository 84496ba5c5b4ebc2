<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>复制视图</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>复制视图</h1>
<p>复制视图及其列、查询条件、操作和页签。</p>
<form id="copyForm">
    <input type="hidden" name="viewId" value="${view.viewId}">
    <input type="hidden" name="moduleId" value="${view.moduleId}">
    <p><label>视图名称 <input name="viewName" value="<c:out value='${view.viewName}'/>" required></label></p>
    <p><label>视图标识 <input name="viewIdentify" value="<c:out value='${view.viewIdentify}'/>" required></label></p>
    <p><label><input type="checkbox" name="enablePermission" value="true" data-off="false" ${view.enablePermission ? 'checked' : ''}> 启用权限</label>
        <label>权限标识 <input name="permissionName" size="50" value="<c:out value='${view.permissionName}'/>"></label></p>
    <button type="submit">复制</button> <a href="${ctx}/config/view/designView?viewId=${view.viewId}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('copyForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var v = wcp.values(this);
    fetch(wcp.ctx + '/config/view/viewIdentifyCount?' + new URLSearchParams({viewIdentify: v.viewIdentify, moduleId: v.moduleId}))
        .then(function (r) { return r.json(); }).then(function (free) {
            if (!free) { document.getElementById('message').textContent = '视图标识已存在'; return; }
            wcp.postJson('/config/view/saveCopyView', v).then(function (d) {
                if (wcp.show(d, '已复制').success) { location.href = wcp.ctx + '/config/view/designView?viewId=' + d.result.viewId; }
            });
        });
});
</script>
</body>
</html>
