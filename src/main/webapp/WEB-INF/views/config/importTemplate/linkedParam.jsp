<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>关联参数</title></head>
<body>
<h1>关联参数</h1>
<p>表：<c:out value="${tableName}"/></p>
<p><label>参数（字典）编码 <input id="linked1" value="<c:out value='${linked1}'/>"></label></p>
<p><label>匹配方式 <input id="linked2" value="<c:out value='${linked2}'/>"></label></p>
<p><button onclick="done()">确定</button></p>
<script>
function done() {
    window.opener.setLinked(linked1.value + '|' + linked2.value);
    window.close();
}
</script>
</body>
</html>
