<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>模块管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>模块管理</h1>
<p><input id="searchText" placeholder="模块名称"> <button onclick="load()">查询</button>
    <a href="${ctx}/config/module/editModule">新增</a> <button onclick="removeModules()">删除</button>
    <a href="${ctx}/config/module/importConfigDataView">导入配置</a></p>
<p id="message"></p>
<table id="list" border="1"><thead><tr><th></th><th>模块名称</th><th>类型</th><th>说明</th><th>创建人</th><th>操作</th></tr></thead><tbody></tbody></table>
<script>
function rows(list, depth) {
    return (list || []).map(function (m) {
        return '<tr><td><input type="checkbox" value="' + wcp.esc(m.moduleId) + '"></td><td>' + '&nbsp;&nbsp;&nbsp;&nbsp;'.repeat(depth)
            + wcp.esc(m.moduleName) + '</td><td>' + wcp.esc(m.moduleType) + '</td><td>' + wcp.esc(m.description) + '</td><td>'
            + wcp.esc(m.createUserName) + '</td><td><a href="' + wcp.ctx + '/config/module/editModule?moduleId=' + m.moduleId + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/config/module/configModule?moduleId=' + m.moduleId + '">配置</a> '
            + '<a href="' + wcp.ctx + '/config/module/exportConfigData?moduleId=' + m.moduleId + '">导出配置</a></td></tr>'
            + rows(m.children, depth + 1);
    }).join('');
}
function load() {
    wcp.post('/config/module/getModuleListByTreeGrid', {searchText: searchText.value}).then(function (d) {
        document.querySelector('#list tbody').innerHTML = rows(d, 0);
    });
}
function removeModules() {
    var ids = Array.prototype.map.call(document.querySelectorAll('#list tbody input:checked'), function (e) { return e.value; });
    if (ids.length && confirm('删除所选模块及其下级模块、全部配置和业务表的物理表？')) {
        wcp.postJson('/config/module/deleteModule', ids).then(function (d) { wcp.show(d); load(); });
    }
}
load();
</script>
</body>
</html>
