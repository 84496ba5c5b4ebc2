<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑同义词</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑同义词</h1>
<form id="synonymForm">
    <input type="hidden" name="id" value="${fulltextSynonym.id}">
    <p><label>词语 <input name="words" value="<c:out value='${fulltextSynonym.words}'/>" required></label></p>
    <p><label>同义词 <input name="synonyms" value="<c:out value='${fulltextSynonym.synonyms}'/>" size="60" placeholder="以逗号分隔"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/management/fulltextSynonym">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('synonymForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/fulltextSynonym/saveFulltextSynonym', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/management/fulltextSynonym'; }
    });
});
</script>
</body>
</html>
