<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑流程分类</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑流程分类</h1>
<form id="categoryForm">
    <input type="hidden" name="flowCategoryId" value="${flowCategory.flowCategoryId}">
    <p><label>分类名称 <input name="flowCategoryName" value="<c:out value='${flowCategory.flowCategoryName}'/>" required></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/flowCategory">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('categoryForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/flowCategory/saveFlowCategory', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/flowCategory'; }
    });
});
</script>
</body>
</html>
