<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字段权限</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>字段权限</h1>
<p><label>名称 <input id="configName" value="<c:out value='${config.configName}'/>" required></label></p>
<table id="items" border="1"></table>
<p><button onclick="save()">保存</button> <button onclick="window.close()">关闭</button></p>
<p id="message"></p>
<script>
var config = {configId: '${config.configId}' || null, formId: '${config.formId}'};
var items = [];
var flags = [['fieldEdit', '可编辑'], ['fieldRequired', '必填'], ['fieldHidden', '隐藏']];
function load() {
    wcp.post('/config/flowDefinition/getFlowFieldsRightItems', {formId: config.formId, configId: config.configId || ''}).then(function (d) {
        items = d.rows;
        var h = '<tr><th>字段</th>' + flags.map(function (f) { return '<th>' + f[1] + '</th>'; }).join('') + '</tr>';
        items.forEach(function (it, i) {
            h += '<tr><td>' + wcp.esc(it.fieldDisplayName || it.fieldName) + '</td>' + flags.map(function (f) {
                return '<td><input type="checkbox" data-i="' + i + '" data-f="' + f[0] + '"' + (it[f[0]] ? ' checked' : '') + '></td>';
            }).join('') + '</tr>';
        });
        document.getElementById('items').innerHTML = h;
    });
}
function save() {
    document.querySelectorAll('#items input').forEach(function (b) { items[b.dataset.i][b.dataset.f] = b.checked; });
    config.configName = document.getElementById('configName').value;
    wcp.post('/config/flowDefinition/saveFlowFieldsRight', {configStr: JSON.stringify(config), itemsStr: JSON.stringify(items)}).then(function (d) {
        if (wcp.show(d, '已保存').success) { config.configId = d.result.configId; load(); }
    });
}
load();
</script>
</body>
</html>
