<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>个人主页</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>个人主页</h1>
<p>部门：<c:forEach items="${deptTree}" var="d" varStatus="s"><c:if test="${!s.first}"> / </c:if><c:out value="${d.deptName}"/></c:forEach>
    角色：<c:forEach items="${roles}" var="r"><c:out value="${r}"/> </c:forEach></p>
<h2>个人信息</h2>
<p><img id="avatar" alt="头像" style="max-height:80px" <c:if test="${not empty user.userAvatarUrl}">src="${ctx}/<c:out value='${user.userAvatarUrl}'/>"</c:if>></p>
<form id="avatarForm"><input type="file" name="file" accept="image/*" required> <button type="submit">上传头像</button></form>
<form id="userForm">
    <input type="hidden" name="userAvatarUrl" value="<c:out value='${user.userAvatarUrl}'/>">
    <p>用户名：<c:out value="${user.userName}"/></p>
    <p><label>姓名 <input name="trueName" value="<c:out value='${user.trueName}'/>" required></label></p>
    <p><label>工号 <input name="employeeNum" value="<c:out value='${user.employeeNum}'/>"></label></p>
    <p><label>电话 <input name="telphone" value="<c:out value='${user.telphone}'/>"></label></p>
    <p><label>手机 <input name="mobilePhone" value="<c:out value='${user.mobilePhone}'/>"></label></p>
    <p><label>邮箱 <input name="email" value="<c:out value='${user.email}'/>"></label></p>
    <button type="submit">保存</button>
    <a href="${ctx}/management/user/updatePasswordIndex">修改密码</a>
    <a href="${ctx}/management/user/editUserSignature">个人签名</a>
</form>
<p id="message"></p>
<h2>可发起的流程</h2>
<ul>
<c:forEach items="${deList}" var="f">
    <li><a href="${ctx}/general/editFormData?moduleId=${f.moduleId}&formId=${f.formId}&flowDefinitionId=${f.flowId}&keyId=0"><c:out value="${f.flowName}"/></a></li>
</c:forEach>
</ul>
<script>
var userForm = document.getElementById('userForm');
document.getElementById('avatarForm').addEventListener('submit', function (e) {
    e.preventDefault();
    fetch(wcp.ctx + '/management/user/uploadUserAvatar', {method: 'POST', body: new FormData(this)})
        .then(function (r) { return r.json(); })
        .then(function (d) {
            if (wcp.show(d, '头像已上传，保存后生效').success) {
                userForm.userAvatarUrl.value = d.result.fileName;
                document.getElementById('avatar').src = wcp.ctx + '/' + d.result.fileName;
            }
        });
});
userForm.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/user/saveCurrentUserInfo', wcp.values(this)).then(function (d) { wcp.show(d, '已保存'); });
});
</script>
</body>
</html>
