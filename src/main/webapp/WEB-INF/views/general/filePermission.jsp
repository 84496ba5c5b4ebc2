<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文件权限</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>文件权限</h1>
<form id="permissionForm">
    <input type="hidden" name="id" value="${filePermission.id}">
    <input type="hidden" name="moduleId" value="${filePermission.moduleId}">
    <input type="hidden" name="tableId" value="${filePermission.tableId}">
    <input type="hidden" name="keyId" value="${filePermission.keyId}">
    <table border="1">
        <tr><th>权限</th><th>人员和部门</th><th></th></tr>
        <c:forEach items="item:文件,attachView:查看附件,attachPrint:打印附件,attachDownload:下载附件,attachWaterPrint:带水印打印,attachWaterDownload:带水印下载" var="kind">
            <c:set var="key" value="${kind.split(':')[0]}"/>
            <tr><td><c:out value="${kind.split(':')[1]}"/></td>
                <td><input type="hidden" name="${key}Ids" value="<c:out value='${filePermission[key.concat("Ids")]}'/>">
                    <input name="${key}Names" value="<c:out value='${filePermission[key.concat("Names")]}'/>" readonly size="50"></td>
                <td><c:if test="${isSave}"><button type="button" onclick="add('${key}', '/management/user/selectUser', 0)">加人员</button>
                    <button type="button" onclick="add('${key}', '/management/dept/selectDept', 1)">加部门</button>
                    <button type="button" onclick="clearKind('${key}')">清空</button></c:if></td></tr>
        </c:forEach>
    </table>
    <p><label><input type="checkbox" name="checkOnly" value="true" data-off="false" ${filePermission.checkOnly ? 'checked' : ''}> 仅被分配的人员可查看</label></p>
    <c:if test="${isSave}"><button type="submit">保存</button></c:if> <a href="javascript:history.back()">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('permissionForm');
/* ids are "object type|object id" (0 a user, 1 a department), separated by ";" like their names */
function add(key, url, type) {
    wcp.pick(url, function (items) {
        var ids = form.elements[key + 'Ids'], names = form.elements[key + 'Names'];
        items.forEach(function (i) {
            ids.value += (ids.value ? ';' : '') + type + '|' + i.id;
            names.value += (names.value ? ';' : '') + i.text;
        });
    });
}
function clearKind(key) { form.elements[key + 'Ids'].value = ''; form.elements[key + 'Names'].value = ''; }
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/filePermission/saveFilePermission', wcp.values(form)).then(function (d) { wcp.show(d, '已保存'); });
});
</script>
</body>
</html>
