<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>常用流程</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>常用流程</h1>
<p>点流程名发起流程。</p>
<p id="message"></p>
<h2>我收藏的流程</h2>
<c:forEach var="category" items="${favoriteCategoryVOList}">
<p><b><c:out value="${category.flowCategoryName}"/></b>：
<c:forEach var="flow" items="${category.flowDefinitionList}">
    <a href="${ctx}/general/editFormData?flowDefinitionId=${flow.flowId}&keyId=0"><c:out value="${flow.flowName}"/></a> <a href="javascript:void(0)" onclick="favorite('deleteFavorite', '${flow.flowId}')">取消收藏</a>；
</c:forEach></p>
</c:forEach>
<h2>全部流程</h2>
<c:forEach var="category" items="${flowCategoryVOList}">
<p><b><c:out value="${category.flowCategoryName}"/></b>：
<c:forEach var="flow" items="${category.flowDefinitionList}">
    <a href="${ctx}/general/editFormData?flowDefinitionId=${flow.flowId}&keyId=0"><c:out value="${flow.flowName}"/></a> <a href="javascript:void(0)" onclick="favorite('saveFavorite', '${flow.flowId}')">收藏</a>；
</c:forEach></p>
</c:forEach>
<script>
function favorite(action, flowId) {
    wcp.post('/management/favorite/' + action, {flowId: flowId}).then(function (d) { if (wcp.show(d).success) { location.reload(); } });
}
</script>
</body>
</html>
