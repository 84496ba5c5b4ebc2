<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑导航分类</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑导航分类</h1>
<c:set var="nc" value="${classification}"/>
<form id="classificationForm">
    <input type="hidden" name="classificationId" value="${nc.classificationId}">
    <input type="hidden" name="parentId" value="${nc.parentId}">
    <input type="hidden" name="moduleId" value="${nc.moduleId}">
    <p>上级分类 <c:out value="${empty parentName ? (nc.parentId == 0 ? '顶级分类' : nc.parentId) : parentName}"/></p>
    <p><label>分类名称 <input name="classificationName" value="<c:out value='${nc.classificationName}'/>" required></label>
        <label>排序 <input name="sortNum" type="number" value="${nc.sortNum}"></label></p>
    <p><label>分类类型 <select name="classificationType" ${nc.parentId > 0 ? 'disabled' : ''}>
            <option value="0" ${nc.classificationType == '0' ? 'selected' : ''}>普通分类</option>
            <option value="1" ${nc.classificationType == '1' ? 'selected' : ''}>智能分类</option></select></label>
        <label>智能分类类型 <select name="intelligenceType">
            <option value="0" ${nc.intelligenceType == '0' ? 'selected' : ''}>按字段值</option>
            <option value="1" ${nc.intelligenceType == '1' ? 'selected' : ''}>关键字</option>
            <option value="2" ${nc.intelligenceType == '2' ? 'selected' : ''}>组织机构</option>
            <option value="3" ${nc.intelligenceType == '3' ? 'selected' : ''}>表字段</option></select></label></p>
    <p><label>参数文本字段 <input name="paramTextField" value="<c:out value='${nc.paramTextField}'/>"></label>
        <label>参数值字段 <input name="paramValueField" value="<c:out value='${nc.paramValueField}'/>"></label></p>
    <p><label>附加条件 <input name="customCondition" size="60" value="<c:out value='${nc.customCondition}'/>"></label></p>
    <p><label>关键字ID <input name="keywordId" value="${nc.keywordId}"></label>
        <label>关键字类型 <input name="keywordType" value="<c:out value='${nc.keywordType}'/>"></label></p>
    <p><label>组织机构范围 <select name="organizationRange">
            <option value="0" ${nc.organizationRange == '0' ? 'selected' : ''}>全部</option>
            <option value="1" ${nc.organizationRange == '1' ? 'selected' : ''}>本人部门</option>
            <option value="2" ${nc.organizationRange == '2' ? 'selected' : ''}>指定部门</option></select></label>
        <label>部门ID <input name="organizationId" value="${nc.organizationId}"></label></p>
    <p><label>数据源表 <input name="sourceTableName" value="<c:out value='${nc.sourceTableName}'/>"></label>
        <label>文本字段 <input name="sourceTextField" value="<c:out value='${nc.sourceTextField}'/>"></label>
        <label>值字段 <input name="sourceValueField" value="<c:out value='${nc.sourceValueField}'/>"></label>
        <label>条件 <input name="sourceSqlWhere" value="<c:out value='${nc.sourceSqlWhere}'/>"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/navigationClassification?moduleId=${nc.moduleId}">返回</a>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('classificationForm');
form.addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/navigationClassification/saveNavigationClassification', wcp.values(form)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/navigationClassification?moduleId=' + form.moduleId.value; }
    });
});
</script>
</body>
</html>
