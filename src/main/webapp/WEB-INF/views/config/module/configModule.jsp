<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="m" value="${module.moduleId}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>模块配置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>模块配置：<c:out value="${module.moduleName}"/></h1>
<p>模块标识 <c:out value="${module.moduleIdentify}"/>，权限 <c:out value="${module.permissionName}"/>
    （权限ID <c:out value="${permissionId}"/>，上级 <c:out value="${parentId}"/>），主表 <c:out value="${module.mainTableName}"/>
    <a href="${ctx}/config/module/editModule?moduleId=${m}">编辑模块</a> <a href="${ctx}/config/module">返回</a></p>
<p><a href="${ctx}/config/table?moduleId=${m}">业务表</a> |
    <a href="${ctx}/config/operation?moduleId=${m}">按钮</a> |
    <a href="${ctx}/config/subtab?moduleId=${m}">页签</a> |
    <a href="${ctx}/config/navigationClassification?moduleId=${m}">导航分类</a> |
    <a href="${ctx}/config/coding?moduleId=${m}">编码规则</a> |
    <a href="${ctx}/config/importTemplate?moduleId=${m}">导入模板</a> |
    <a href="${ctx}/config/reading?moduleId=${m}">阅读模板</a> |
    <a href="${ctx}/config/report?moduleId=${m}">报表</a> |
    <a href="${ctx}/config/moduleDataCondition/moduleDataConditionIndex?moduleId=${m}">数据权限条件</a> |
    <a href="${ctx}/config/cascadingDelete?moduleId=${m}">级联删除</a> |
    <a href="${ctx}/config/module/exportConfigData?moduleId=${m}">导出配置</a></p>
<h2>表单 <a href="${ctx}/config/form/addForm?moduleId=${m}">新增</a></h2>
<table id="forms" border="1"></table>
<h2>视图 <a href="${ctx}/config/view/editView?moduleId=${m}">新增</a></h2>
<table id="views" border="1"></table>
<p id="message"></p>
<script>
wcp.grid('forms', '/config/form/getFormList', 'formId', [
    {field: 'formName', title: '表单名称'}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/form/designForm?formId=' + r.formId + '">设计</a> '
            + '<a href="' + wcp.ctx + '/config/form/editForm?formId=' + r.formId + '&moduleId=${m}">编辑</a>';
    }}], {moduleId: '${m}'});
wcp.grid('views', '/config/view/getViewList', 'viewId', [
    {field: 'viewName', title: '视图名称'}, {field: 'sortNum', title: '排序'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/view/designView?viewId=' + r.viewId + '&moduleId=${m}">设计</a> '
            + '<a href="' + wcp.ctx + '/config/view/editView?viewId=' + r.viewId + '&moduleId=${m}">编辑</a> '
            + '<a href="' + wcp.ctx + '/config/view/editCopyView?viewId=' + r.viewId + '">复制</a>';
    }}], {moduleId: '${m}'});
</script>
</body>
</html>
