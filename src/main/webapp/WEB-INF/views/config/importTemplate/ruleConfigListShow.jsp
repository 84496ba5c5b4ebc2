<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文件规则</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>文件规则：<c:out value="${importTemplate.importTemplateName}"/></h1>
<p><a href="${ctx}/config/importTemplate/editRule?importTemplateId=${importTemplate.importTemplateId}">新增</a>
    <button onclick="removeRules()">删除</button>
    <a href="${ctx}/config/importTemplate?moduleId=${importTemplate.moduleId}">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var templateId = '${importTemplate.importTemplateId}';
function load() {
    /* ruleConfigList reads an optional JSON body besides its query parameters. */
    wcp.postJson('/config/importTemplate/ruleConfigList?importTemplateId=' + templateId, {}).then(function (list) {
        document.getElementById('list').innerHTML = '<tr><th></th><th>规则名称</th><th>规则类型</th><th>操作</th></tr>' + list.map(function (r) {
            return '<tr><td><input type="checkbox" value="' + r.ruleId + '"></td><td>' + wcp.esc(r.ruleName) + '</td><td>' + wcp.esc(r.ruleType)
                + '</td><td><a href="' + wcp.ctx + '/config/importTemplate/editRule?importTemplateId=' + templateId + '&ruleId=' + r.ruleId + '">编辑</a></td></tr>';
        }).join('');
    });
}
function removeRules() {
    var ids = Array.prototype.map.call(document.querySelectorAll('#list input:checked'), function (e) { return e.value; });
    wcp.postJson('/config/importTemplate/deleteRule', ids).then(function (d) { wcp.show(d); load(); });
}
load();
</script>
</body>
</html>
