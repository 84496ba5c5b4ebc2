<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>帮助</title></head>
<body>
<h1>帮助</h1>
<ul>
    <li><a href="${ctx}/index" target="_top">首页</a>：左侧是有权限的菜单，点击菜单项在右侧打开。</li>
    <li><a href="${ctx}/desktop">桌面</a>：按桌面布局显示各栏目的内容。</li>
    <li><a href="${ctx}/personal">个人主页</a>：修改个人信息、上传头像、发起流程。</li>
    <li><a href="${ctx}/management/user/updatePasswordIndex">修改密码</a>、<a href="${ctx}/management/user/editUserSignature">个人签名</a>。</li>
    <li><a href="${ctx}/account/loginOut" target="_top">退出</a>。</li>
</ul>
</body>
</html>
