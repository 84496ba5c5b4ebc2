<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入模块配置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>导入模块配置</h1>
<form id="importForm">
    <p><label>配置文件（导出的 .json） <input type="file" name="file" accept=".json" required></label></p>
    <p id="options"></p>
    <p><label><input type="checkbox" name="createId" value="1" checked> 生成新的ID（作为新模块导入；不勾选则按原ID覆盖）</label></p>
    <p><button type="submit">导入</button> <a href="${ctx}/config/module">返回</a></p>
</form>
<p id="message"></p>
<script>
var tables = ['cnf_module', 'cnf_table', 'cnf_table_column', 'cnf_form', 'cnf_form_column', 'cnf_form_column_data', 'cnf_form_operation',
    'cnf_form_subtab', 'cnf_operation', 'cnf_view', 'cnf_view_column', 'cnf_view_subtab', 'cnf_view_operation', 'cnf_view_condition_column',
    'cnf_flow_definition', 'cnf_subtab', 'cnf_coding', 'cnf_import_template', 'cnf_import_template_file_rule', 'cnf_import_column'];
options.innerHTML = '导入内容：' + tables.map(function (t) {
    return '<label><input type="checkbox" class="option" value="' + t + '" checked> ' + t + '</label>';
}).join(' ');
document.getElementById('importForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var data = new FormData(this);
    data.append('option', Array.prototype.map.call(document.querySelectorAll('.option:checked'), function (c) { return c.value; }).join(','));
    fetch(wcp.ctx + '/config/module/importConfigData', {method: 'POST', body: data, headers: {'X-Requested-With': 'XMLHttpRequest'}})
        .then(function (r) { return r.json(); }).then(function (d) {
            if (wcp.show(d, '已导入').success) { location.href = wcp.ctx + '/config/module'; }
        });
});
</script>
</body>
</html>
