<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择栏目</title></head>
<body>
<h1>选择栏目（<c:out value="${column}"/> 列，比例 <c:out value="${ratio}"/>）</h1>
<table border="1"><tr id="cols"></tr></table>
<select id="parts" hidden>
    <c:forEach items="${partList}" var="p"><option value="${p.partId}"><c:out value="${p.partName}"/></option></c:forEach>
</select>
<p><button onclick="done()">确定</button></p>
<script>
var column = parseInt('<c:out value="${column}"/>', 10) || 1;
for (var i = 0; i < column; i++) {
    var td = document.getElementById('cols').insertCell(-1);
    td.innerHTML = '第 ' + (i + 1) + ' 列（可多选）<br><select multiple size="8">' + document.getElementById('parts').innerHTML + '</select>';
}
/* The row as DesktopController reads it: {column, ratio, desktopParts: [{items: [{partId, partName}]}]}. */
function done() {
    var row = {column: String(column), ratio: '<c:out value="${ratio}"/>', desktopParts: []};
    document.querySelectorAll('#cols select').forEach(function (s) {
        row.desktopParts.push({items: Array.prototype.map.call(s.selectedOptions, function (o) { return {partId: o.value, partName: o.textContent}; })});
    });
    window.opener.addRow(row);
    window.close();
}
</script>
</body>
</html>
