<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改密码</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>修改密码</h1>
<p>用户：<c:out value="${user.trueName}"/>（<c:out value="${user.userName}"/>）</p>
<c:if test="${type == '1'}"><p>您的密码将在 <c:out value="${day}"/> 天后过期，请修改密码。</p></c:if>
<c:if test="${type == '2'}"><p>您的密码已过期，请修改密码。</p></c:if>
<c:if test="${passwordStrength}"><p>新密码最少 <c:out value="${passwordMinLength}"/> 位，组合类型：<c:out value="${passwordCombination}"/></p></c:if>
<form id="passwordForm">
    <p><label>旧密码 <input name="password" type="password" required></label></p>
    <p><label>新密码 <input name="newPassword" type="password" required
        <c:if test="${passwordStrength}">minlength="${passwordMinLength}"</c:if>></label></p>
    <p><label>确认新密码 <input name="confirmPassword" type="password" required></label></p>
    <button type="submit">保存</button>
</form>
<p id="message"></p>
<script>
document.getElementById('passwordForm').addEventListener('submit', function (e) {
    e.preventDefault();
    if (this.newPassword.value !== this.confirmPassword.value) { message.textContent = '两次输入的新密码不一致！'; return; }
    var f = this;
    wcp.postJson('/management/user/updatePassword', {password: f.password.value, newPassword: f.newPassword.value})
        .then(function (d) { if (wcp.show(d, '密码已修改').success) { f.reset(); } });
});
</script>
</body>
</html>
