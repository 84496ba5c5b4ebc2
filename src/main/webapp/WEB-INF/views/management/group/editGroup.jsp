<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑群组</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑群组</h1>
<form id="groupForm">
    <input type="hidden" name="groupId" value="${group.groupId}">
    <input type="hidden" name="groupDeptId" value="${group.groupDeptId}">
    <p><label>群组名称 <input name="groupName" value="<c:out value='${group.groupName}'/>" required></label></p>
    <p><label>群组编码 <input name="groupCode" value="<c:out value='${group.groupCode}'/>"></label></p>
    <p><label>排序 <input name="sortNum" type="number" value="${group.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/management/group">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('groupForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/group/saveGroup', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/management/group'; }
    });
});
</script>
</body>
</html>
