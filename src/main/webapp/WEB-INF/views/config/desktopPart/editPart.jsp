<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑桌面栏目</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑桌面栏目</h1>
<form id="partForm">
    <input type="hidden" name="partId" value="${part.partId}">
    <p><label>名称 <input name="partName" value="<c:out value='${part.partName}'/>" required></label>
        <label>高度 <input name="partHeight" size="5" value="<c:out value='${part.partHeight}'/>"></label>
        <label>宽度 <input name="partWidth" size="5" value="<c:out value='${part.partWidth}'/>"></label></p>
    <p><label>工具提示 <input name="partTips" value="<c:out value='${part.partTips}'/>"></label>
        <label>描述 <input name="partDescription" size="40" value="<c:out value='${part.partDescription}'/>"></label></p>
    <p><label>显示内容 <select name="displayContentType">
        <option value="0" ${part.displayContentType == '0' ? 'selected' : ''}>网页内容</option>
        <option value="1" ${part.displayContentType == '1' ? 'selected' : ''}>数据（HTML模板）</option></select></label>
        <label>数据来源 <select name="dataSourcesType">
        <option value="0" ${part.dataSourcesType == '0' ? 'selected' : ''}>视图</option>
        <option value="1" ${part.dataSourcesType == '1' ? 'selected' : ''}>系统数据</option>
        <option value="2" ${part.dataSourcesType == '2' ? 'selected' : ''}>SQL语句</option></select></label>
        <label>渲染类型 <input name="renderType" size="3" value="<c:out value='${part.renderType}'/>"></label></p>
    <p><label>网页内容<br><textarea name="wepPageContent" rows="4" cols="90"><c:out value="${part.wepPageContent}"/></textarea></label></p>
    <p><label>模块ID <input name="moduleId" value="${part.moduleId}"></label>
        <label>模块名称 <input name="moduleName" value="<c:out value='${part.moduleName}'/>"></label>
        <label>视图ID <input name="viewId" value="${part.viewId}"></label></p>
    <p><label>系统数据 <select name="systemDataType">
        <option value=""></option>
        <option value="0" ${part.systemDataType == '0' ? 'selected' : ''}>待办事项</option>
        <option value="1" ${part.systemDataType == '1' ? 'selected' : ''}>已办事项</option></select></label>
        <label>显示条数 <input name="topNum" type="number" value="${part.topNum}"></label></p>
    <p><label>SQL语句<br><textarea name="sqlStatement" rows="3" cols="90"><c:out value="${part.sqlStatement}"/></textarea></label></p>
    <p><label>HTML模板（Velocity）<br><textarea name="htmlTemplate" rows="8" cols="90"><c:out value="${part.htmlTemplate}"/></textarea></label></p>
    <p><label><input type="checkbox" name="enableHideTitleBar" value="true" data-off="false" ${part.enableHideTitleBar ? 'checked' : ''}> 隐藏标题栏</label>
        <label><input type="checkbox" name="enableIcon" value="true" data-off="false" ${part.enableIcon ? 'checked' : ''}> 图标</label>
        <input name="icon" value="<c:out value='${part.icon}'/>">
        <label><input type="checkbox" name="enableRefresh" value="true" data-off="false" ${part.enableRefresh ? 'checked' : ''}> 刷新</label>
        <label><input type="checkbox" name="enableTotal" value="true" data-off="false" ${part.enableTotal ? 'checked' : ''}> 统计</label></p>
    <p><label><input type="checkbox" name="enableMore" value="true" data-off="false" ${part.enableMore ? 'checked' : ''}> 更多</label>
        <label>提示 <input name="moreTips" value="<c:out value='${part.moreTips}'/>"></label>
        <label>链接 <input name="moreUrl" size="40" value="<c:out value='${part.moreUrl}'/>"></label></p>
    <p><label><input type="checkbox" name="enableAdd" value="true" data-off="false" ${part.enableAdd ? 'checked' : ''}> 添加</label>
        <label>链接 <input name="addUrl" size="40" value="<c:out value='${part.addUrl}'/>"></label></p>
    <p><label>打开方式 <input name="openType" size="3" value="<c:out value='${part.openType}'/>"></label>
        <label>窗口宽 <input name="openWidth" size="5" value="<c:out value='${part.openWidth}'/>"></label>
        <label>窗口高 <input name="openHeight" size="5" value="<c:out value='${part.openHeight}'/>"></label></p>
    <p><label><input type="checkbox" name="enablePermission" value="true" data-off="false" ${part.enablePermission ? 'checked' : ''}> 启用权限</label>
        <label>权限名称 <input name="permissionName" value="<c:out value='${part.permissionName}'/>"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/desktopPart">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('partForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/desktopPart/savePart', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/desktopPart'; }
    });
});
</script>
</body>
</html>
