<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>桌面</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body style="background-color:<c:out value='${layout.backgroundColor}'/>">
<h1><c:out value="${empty layout ? systemConfig.platformName : layout.layoutName}"/></h1>
<c:if test="${empty layout}"><p>没有可用的桌面布局。</p></c:if>
<c:if test="${not empty layout.externalChain}">
    <iframe src="<c:out value='${layout.externalChain}'/>" style="width:100%;height:600px;border:0"></iframe>
</c:if>
<c:forEach items="${rowList}" var="row">
<table width="100%"><tr>
    <c:forEach items="${row.desktopParts}" var="col">
    <td valign="top">
        <c:forEach items="${col.items}" var="item">
        <div style="border:1px solid #ccc;margin:4px;padding:4px">
            <h3><c:out value="${item.partName}"/> <small class="total" id="total_${item.partId}"></small></h3>
            <div class="part" data-part-id="<c:out value='${item.partId}'/>">加载中…</div>
        </div>
        </c:forEach>
    </td>
    </c:forEach>
</tr></table>
</c:forEach>
<script>
document.querySelectorAll('div.part').forEach(function (div) {
    var id = div.dataset.partId;
    wcp.post('/desktop/getPartContent', {partId: id}).then(function (d) {
        if (d.success === false) { div.textContent = d.error ? d.error.message : '加载失败'; return; }
        div.innerHTML = d.content || '';
        if (d.totalNum) { document.getElementById('total_' + id).textContent = '（共 ' + d.totalNum + ' 条）'; }
    });
});
</script>
</body>
</html>
