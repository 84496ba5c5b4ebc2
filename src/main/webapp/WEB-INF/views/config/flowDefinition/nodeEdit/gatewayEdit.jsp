<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>网关</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script>
<script src="${ctx}/static/flowNodeEdit.js"></script></head>
<body>
<h1>网关</h1>
<form id="nodeForm">
    <p><label>名称 <input name="text"></label></p>
    <p><label>执行监听器，每行“类型,实现类全名”（类型 1 进入节点、2 离开节点）<br><textarea name="content.eventData" rows="3" cols="80"></textarea></label></p>
    <button type="submit">确定</button> <button type="button" onclick="window.close()">取消</button>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('nodeForm');
nodeEdit.load(form);
form.addEventListener('submit', function (e) { e.preventDefault(); nodeEdit.save(form); });
</script>
</body>
</html>
