<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>访问历史</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>访问历史</h1>
<p>首页打开的菜单项记录在这里。 <button type="button" onclick="act('/management/visitHistory/deleteAll')">全部清除</button></p>
<p id="message"></p>
<table border="1">
    <tr><th>名称</th><th>访问时间</th><th>操作</th></tr>
    <c:forEach items="${visitList}" var="v">
        <tr><td><a href="${ctx}<c:out value='${v.visitUrl}'/>"><c:out value="${v.visitName}"/></a></td><td><c:out value="${v.visitTimeStr}"/></td>
            <td><a href="javascript:void(0)" onclick="act('/management/visitHistory/deleteVisitHistory', {id: '${v.id}'})">删除</a></td></tr>
    </c:forEach>
</table>
<script>
function act(url, params) {
    wcp.post(url, params).then(function (d) { if (wcp.show(d).success) { location.reload(); } });
}
</script>
</body>
</html>
