<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${systemConfig.platformTitle}"/></title></head>
<body>
<h1><img src="${pageContext.request.contextPath}/<c:out value='${systemConfig.loginLogoUrl}'/>" alt=""> <c:out value="${systemConfig.platformName}"/></h1>
<form id="loginForm">
    <p><label>用户名 <input name="userName" required></label></p>
    <p><label>密码 <input name="password" type="password" required></label></p>
    <c:if test="${systemConfig.enableLoginVerificationCode}">
        <p><label>验证码 <input name="validateCode"></label>
            <img src="${pageContext.request.contextPath}/account/drawImage" alt="验证码"
                 onclick="this.src='${pageContext.request.contextPath}/account/drawImage?'+Date.now()"></p>
    </c:if>
    <p><label><input name="rememberMe" type="checkbox"> 记住我</label></p>
    <input type="hidden" name="returnUrl" value="<c:out value='${resultUrl}'/>">
    <button type="submit">登录</button>
</form>
<p id="message"></p>
<p>在线用户：<c:out value="${onlineUserCount}"/></p>
<p><c:out value="${systemConfig.platformCopyRight}"/></p>
<script>
document.getElementById('loginForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var f = this;
    var body = {userName: f.userName.value, password: f.password.value, rememberMe: f.rememberMe.checked,
        returnUrl: f.returnUrl.value, validateCode: f.validateCode ? f.validateCode.value : null};
    fetch('${pageContext.request.contextPath}/account/loginIn', {method: 'POST',
        headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)})
        .then(function (r) { return r.json(); })
        .then(function (d) {
            if (d.success) { location.href = d.targetUrl; }
            else { document.getElementById('message').textContent = d.error ? d.error.message : '登录失败'; }
        });
});
</script>
</body>
</html>
