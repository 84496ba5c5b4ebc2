<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑接口账号</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑接口账号</h1>
<form id="accountForm">
    <input type="hidden" name="appId" value="${account.appId}">
    <p><label>应用名称 <input name="appName" value="<c:out value='${account.appName}'/>" required></label></p>
    <p><label>appKey <input name="appKey" value="<c:out value='${account.appKey}'/>" required></label></p>
    <p>appSecret：<c:out value="${empty account.appSecret ? '（保存时生成）' : account.appSecret}"/></p>
    <button type="submit">保存</button> <a href="${ctx}/management/interfaceAccount">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('accountForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/interfaceAccount/saveInterfaceAccount', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/management/interfaceAccount'; }
    });
});
</script>
</body>
</html>
