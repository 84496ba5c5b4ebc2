<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>关联表数据</title></head>
<body>
<h1>关联表数据</h1>
<p><label>关联表 <input id="linked1" value="<c:out value='${linked1}'/>"></label></p>
<p><label>值字段 <input id="linked2" value="<c:out value='${linked2}'/>"></label></p>
<p><label>显示字段 <input id="linked3" value="<c:out value='${linked3}'/>"></label></p>
<p><button onclick="done()">确定</button></p>
<script>
function done() {
    window.opener.setLinked(linked1.value + '|' + linked2.value + '|' + linked3.value);
    window.close();
}
</script>
</body>
</html>
