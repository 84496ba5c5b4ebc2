<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑公式</title></head>
<body>
<h1>编辑公式</h1>
<p>连线条件：表单字段作变量的表达式，如 <code>amount &gt; 1000</code>。办理人公式：函数体，可用 jdbcTemplate、user、userService、
    deptService 与表单字段，返回 <code>Java.to([ID串, 名称串], "java.lang.String[]")</code>。</p>
<textarea id="formula" rows="10" cols="80"></textarea>
<p><button onclick="done()">确定</button> <button onclick="window.close()">取消</button></p>
<script>
var target = window.opener && window.opener.document.getElementById(new URLSearchParams(location.search).get('target'));
if (target) { document.getElementById('formula').value = target.value; }
function done() { target.value = document.getElementById('formula').value; window.close(); }
</script>
</body>
</html>
