<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>连线</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script>
<script src="${ctx}/static/flowNodeEdit.js"></script></head>
<body>
<h1>连线</h1>
<form id="nodeForm">
    <p><label>名称 <input name="text"></label></p>
    <p><label>条件公式（如 amount &gt; 1000，变量为表单字段） <input name="content.formula" id="formula" size="60"></label>
        <a href="javascript:void(0)" onclick="window.open(wcp.ctx + '/config/flowDefinition/formulaEdit?target=formula', 'formulaEdit', 'width=700,height=400')">编辑公式</a></p>
    <p><label>权重 <input name="content.nodeWeight" type="number"></label></p>
    <p><label><input type="checkbox" name="content.nodeType" value="1" data-off="0"> 同时生成反向连线</label>
        <label>反向条件 <input name="content.reverseFormula" size="40"></label></p>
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
