<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>取号</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>取号：<c:out value="${coding.codingName}"/></h1>
<p>编码格式：<c:out value="${coding.codingFormat}"/></p>
<table border="1">
    <tr><th>顺序</th><th>类型</th><th>规则</th><th>默认值</th><th>前缀</th><th>分隔符</th></tr>
    <c:forEach items="${codingSectionList}" var="s">
        <tr><td>${s.sortNum}</td><td><c:out value="${s.sectionType}"/></td><td><c:out value="${s.sectionRule}"/></td>
            <td><c:out value="${s.defaultValue}"/></td><td><c:out value="${s.splitPre}"/></td><td><c:out value="${s.splitSign}"/></td></tr>
    </c:forEach>
</table>
<p><button onclick="nextCode()">生成编号</button> <input id="codeValue" size="40"> <button onclick="useCode()">使用此编号</button>
    <a href="${ctx}/config/coding">返回</a></p>
<p id="message"></p>
<script>
var codingId = '${coding.codingId}';
function nextCode() {
    fetch(wcp.ctx + '/config/coding/getCodingSn?codingId=' + codingId, {method: 'POST', body: '{}',
        headers: {'Content-Type': 'application/json', 'X-Requested-With': 'XMLHttpRequest'}})
        .then(function (r) { return r.text(); }).then(function (t) {
            if (t.charAt(0) === '{') { wcp.show(JSON.parse(t)); } else { document.getElementById('codeValue').value = t; }
        });
}
function useCode() {
    wcp.post('/config/coding/saveCodingSn', {codingId: codingId, codeValue: document.getElementById('codeValue').value})
        .then(function (d) { wcp.show(d, '已使用编号 ' + document.getElementById('codeValue').value); });
}
</script>
</body>
</html>
