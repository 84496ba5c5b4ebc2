<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="back" value="${ctx}/management/keyword${keyword.keywordType == '1' ? '/multiKeywordIndex' : ''}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑关键字</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑${keyword.keywordType == '1' ? '多级' : ''}关键字</h1>
<form id="keywordForm">
    <input type="hidden" name="keywordId" value="${keyword.keywordId}">
    <input type="hidden" name="keywordType" value="<c:out value='${keyword.keywordType}'/>">
    <p><label>关键字名称 <input name="keywordName" value="<c:out value='${keyword.keywordName}'/>" required></label></p>
    <c:if test="${keyword.keywordType == '1'}">
    <p><label>层级分隔符 <input name="separate" value="<c:out value='${keyword.separate}'/>"></label></p>
    </c:if>
    <p><label>排序 <input name="sortNum" type="number" value="${keyword.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${back}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('keywordForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/keyword/saveKeyword', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = '${back}'; }
    });
});
</script>
</body>
</html>
