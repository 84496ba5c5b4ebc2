<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="cd" value="${cascadingDelete}"/>
<c:set var="back" value="${ctx}/config/cascadingDelete?moduleId=${cd.moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑级联删除</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑级联删除</h1>
<form id="cdForm">
    <input type="hidden" name="id" value="${cd.id}">
    <input type="hidden" name="moduleId" value="${cd.moduleId}">
    <input type="hidden" name="tableName" value="<c:out value='${cd.tableName}'/>">
    <p><label>本模块的表（别名 a） <select name="tableId" id="tableId"></select></label></p>
    <p><label>级联模块 <select name="cascadingModuleId" id="cascadingModuleId"></select></label>
        <label>级联表（别名 b） <select name="cascadingTableId" id="cascadingTableId"></select></label></p>
    <p><label>级联条件（如 a.id = b.parent_id）<br><input name="cascadingCondition" size="80" value="<c:out value='${cd.cascadingCondition}'/>" required></label></p>
    <button type="submit">保存</button> <a href="${back}">返回</a>
</form>
<p id="message"></p>
<script>
function tables(select, moduleId, selected) {
    return wcp.post('/config/table/getTableList', {moduleId: moduleId}).then(function (list) {
        select.innerHTML = '';
        list.forEach(function (t) { select.add(new Option(t.tableName + ' ' + (t.displayName || ''), t.tableId, false, String(t.tableId) === selected)); });
    });
}
function modules(list, depth) {
    (list || []).forEach(function (n) {
        cascadingModuleId.add(new Option('\u3000'.repeat(depth) + n.text, n.id, false, String(n.id) === '${cd.cascadingModuleId}'));
        modules(n.children, depth + 1);
    });
}
tables(tableId, '${cd.moduleId}', '${cd.tableId}');
wcp.post('/config/module/getModuleListByComboTree', {showRoot: false}).then(function (d) {
    modules(d, 0);
    tables(cascadingTableId, cascadingModuleId.value, '${cd.cascadingTableId}');
});
cascadingModuleId.onchange = function () { tables(cascadingTableId, this.value, ''); };
document.getElementById('cdForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var v = wcp.values(this);
    v.tableName = tableId.selectedIndex < 0 ? v.tableName : tableId.options[tableId.selectedIndex].text.split(' ')[0];
    wcp.postJson('/config/cascadingDelete/saveCascadingDelete', v).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = '${back}'; }
    });
});
</script>
</body>
</html>
