<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择阅读版式</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择阅读版式</h1>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
/* The page that opened this one gets the chosen template through its selectReading(template), when it has one. */
function choose(id, name) {
    if (window.opener && window.opener.selectReading) { window.opener.selectReading({templateId: id, templateName: name}); window.close(); }
    else { document.getElementById('message').textContent = '已选择：' + name + '（' + id + '）'; }
}
wcp.grid('list', '/config/reading/getReadingList', 'templateId', [
    {field: 'templateName', title: '模板名称'},
    {title: '操作', render: function (r) {
        return '<a href="javascript:void(0)" data-id="' + r.templateId + '" data-name="' + wcp.esc(r.templateName)
            + '" onclick="choose(this.dataset.id, this.dataset.name)">选择</a>';
    }}], {moduleId: '<c:out value="${moduleId}"/>'});
</script>
</body>
</html>
