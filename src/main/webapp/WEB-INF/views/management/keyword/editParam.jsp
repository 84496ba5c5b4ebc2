<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑参数项</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑参数项</h1>
<form id="paramForm">
    <input type="hidden" name="paramId" value="${keywrodParam.paramId}">
    <input type="hidden" name="keywordId" value="${keywrodParam.keywordId}">
    <input type="hidden" name="parentId" value="${empty keywrodParam.parentId ? 0 : keywrodParam.parentId}">
    <p><label>参数名称 <input name="paramName" value="<c:out value='${keywrodParam.paramName}'/>" required></label></p>
    <p><label>参数值 <input name="paramValue" value="<c:out value='${keywrodParam.paramValue}'/>" required></label></p>
    <p><label>排序 <input name="sortNum" type="number" value="${keywrodParam.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/management/keywordParam?keywordId=${keywrodParam.keywordId}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('paramForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/keywordParam/saveParam', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/management/keywordParam?keywordId=${keywrodParam.keywordId}'; }
    });
});
</script>
</body>
</html>
