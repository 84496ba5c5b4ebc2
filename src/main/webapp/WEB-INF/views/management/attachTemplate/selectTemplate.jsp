<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择模板</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>选择模板</h1>
<p><button onclick="wcp.picked(wcp.chosen('list'))">确定</button></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
wcp.grid('list', '/management/attachTemplate/selectTemplate', 'id', [
    {field: 'templateName', title: '模板名称'}, {field: 'physicalName', title: '文件'}], {moduleId: '${moduleId}'});
</script>
</body>
</html>
