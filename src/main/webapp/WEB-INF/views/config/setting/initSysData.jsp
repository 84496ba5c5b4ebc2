<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>初始化系统数据</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>初始化系统数据</h1>
<p>清空所选数据，不可恢复。</p>
<form id="sysForm">
    <p><label><input type="checkbox" name="log" value="1"> 系统日志</label>
        <label><input type="checkbox" name="configLog" value="1"> 配置日志</label>
        <label><input type="checkbox" name="message" value="1"> 消息</label></p>
    <p><label><input type="checkbox" name="user" value="1"> 用户（保留当前用户）</label>
        <label><input type="checkbox" name="dept" value="1"> 部门</label>
        <label><input type="checkbox" name="group" value="1"> 群组</label>
        <label><input type="checkbox" name="role" value="1"> 角色（保留内置角色）</label></p>
    <p><label><input type="checkbox" name="flowData" value="1"> 流程数据</label>
        <label><input type="checkbox" name="desktopPart" value="1"> 桌面栏目</label>
        <label><input type="checkbox" name="desktopLayout" value="1"> 桌面布局</label></p>
    <p><label><input type="checkbox" name="task" value="1"> 计划任务</label>
        <label><input type="checkbox" name="taskLog" value="1"> 计划任务日志</label>
        <label><input type="checkbox" name="waitDeleteIndex" value="1"> 待删除索引</label></p>
    <button type="submit">初始化</button> <a href="${ctx}/config/setting/systemConfig">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('sysForm').addEventListener('submit', function (e) {
    e.preventDefault();
    if (!confirm('确定清空所选数据？')) { return; }
    wcp.postJson('/config/setting/initSysData', wcp.values(this)).then(function (d) { wcp.show(d, '已初始化'); });
});
</script>
</body>
</html>
