<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${systemConfig.platformTitle}"/></title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body class="skin-<c:out value='${skin}'/>">
<h1><img src="${ctx}/<c:out value='${systemConfig.headLogoUrl}'/>" alt=""> <c:out value="${systemConfig.platformName}"/></h1>
<p><c:out value="${user.trueName}"/>（<c:out value="${user.userName}"/>，<c:out value="${user.deptName}"/>）
    角色：<c:forEach items="${roles}" var="r"><c:out value="${r}"/> </c:forEach>
    | <a href="${ctx}/desktop" target="main">桌面</a>
    | <a href="${ctx}/personal" target="main">个人主页</a>
    | <a href="${ctx}/management/user/updatePasswordIndex" target="main">修改密码</a>
    | <a href="${ctx}/management/user/editUserSignature" target="main">个人签名</a>
    | <a href="${ctx}/management/help" target="main">帮助</a>
    | <a href="<c:out value='${loginUrl}'/>/loginOut">退出</a></p>
<p id="message"></p>
<table width="100%"><tr>
<td valign="top" width="240">
<c:forEach items="${menuMap}" var="m">
    <h3><c:out value="${m.value}"/></h3>
    <ul class="menu" data-menu-id="${m.key}"></ul>
</c:forEach>
<c:if test="${empty menuMap}"><p>没有可用的菜单（<a href="${ctx}/management/menu" target="main">菜单管理</a>）</p></c:if>
</td>
<td valign="top"><iframe name="main" id="main" style="width:100%;height:640px;border:1px solid #ccc"
    src="<c:out value='${empty addPanelUrl ? ctx.concat("/desktop") : addPanelUrl}'/>"></iframe></td>
</tr></table>
<p><c:out value="${systemConfig.platformCopyRight}"/>
    <c:if test="${licenseInfo != null}">授权单位：<c:out value="${licenseInfo.licenseCompany}"/>，到期日期：<c:out value="${licenseInfo.expiryDate}"/></c:if></p>
<script>
var selectedItemId = '<c:out value="${selectedMenuItemId}"/>';
function itemHref(url) {
    if (!url) { return null; }
    if (/^[a-z]+:\/\//i.test(url)) { return url; }
    return wcp.ctx + (url.charAt(0) === '/' ? '' : '/') + url;
}
function renderItems(ul, items) {
    items.forEach(function (it) {
        var li = document.createElement('li'), a = it.attributes || {}, href = itemHref(a.url);
        li.innerHTML = href ? '<a href="' + wcp.esc(href) + '" target="' + (a.target === '_blank' ? '_blank' : 'main') + '">'
            + wcp.esc(it.text) + '</a>' : wcp.esc(it.text);
        /* an opened item goes into the user's visit history (访问历史) */
        if (href) { li.firstChild.addEventListener('click', function () {
            wcp.post('/management/visitHistory/saveVisitHistory', {visitName: it.text, visitUrl: href === a.url ? a.url : href.substring(wcp.ctx.length)});
        }); }
        if (String(it.id) === selectedItemId) { li.style.fontWeight = 'bold'; }
        if (it.children && it.children.length) { var sub = document.createElement('ul'); renderItems(sub, it.children); li.appendChild(sub); }
        ul.appendChild(li);
    });
}
document.querySelectorAll('ul.menu').forEach(function (ul) {
    wcp.post('/management/menuItem/indexMenuItem', {menuId: ul.dataset.menuId}).then(function (d) { renderItems(ul, d); });
});
wcp.post('/management/user/passwordExpired').then(function (d) {
    if (d && d.mag === 1) { message.innerHTML = '密码将在 ' + wcp.esc(d.day) + ' 天后过期，<a href="' + wcp.ctx + '/management/user/updatePasswordIndex?type=1&day=' + wcp.esc(d.day) + '" target="main">修改密码</a>'; }
    if (d && d.mag === 2) { message.innerHTML = '密码已过期，<a href="' + wcp.ctx + '/management/user/updatePasswordIndex?type=2" target="main">修改密码</a>'; }
});
wcp.post('/management/user/forceModifyPassword').then(function (d) {
    if (String(d) === '1') { document.getElementById('main').src = wcp.ctx + '/management/user/updatePasswordIndex'; }
});
</script>
</body>
</html>
