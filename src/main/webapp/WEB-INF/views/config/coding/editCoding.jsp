<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="mid" value="${empty coding.moduleId ? moduleId : coding.moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑编码</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑编码</h1>
<form id="codingForm">
    <input type="hidden" name="codingId" value="${coding.codingId}">
    <input type="hidden" name="moduleId" value="${mid}">
    <p>所属模块：<c:out value="${moduleName}"/></p>
    <p><label>编码名称 <input name="codingName" value="<c:out value='${coding.codingName}'/>" required></label></p>
    <p><label>编码格式 <input name="codingFormat" size="40" value="<c:out value='${coding.codingFormat}'/>"></label>
        <button type="button" onclick="showCode()">示例</button>
        （如 RK-{yyyymmdd}-[####]；留空则按编码段生成）</p>
    <p><label><input type="checkbox" name="enableRecount" value="1" data-off="0" ${coding.enableRecount == '1' ? 'checked' : ''}> 按前缀重新计数</label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/coding?moduleId=${mid}">返回</a>
</form>
<p id="message"></p>
<script>
function showCode() {
    wcp.postJson('/config/coding/showCode', {codingFormat: document.getElementById('codingForm').codingFormat.value}).then(function (d) {
        if (Array.isArray(d)) { document.getElementById('message').textContent = '示例：' + d.join('，'); } else { wcp.show(d); }
    });
}
document.getElementById('codingForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/coding/saveCoding', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/coding?moduleId=${mid}'; }
    });
});
</script>
</body>
</html>
