<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑计划任务</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑计划任务</h1>
<form id="taskForm">
    <input type="hidden" name="taskId" value="${task.taskId}">
    <p><label>任务名称 <input name="taskName" value="<c:out value='${task.taskName}'/>" required></label>
        <label><input type="checkbox" name="taskState" value="1" data-off="0" ${task.taskState == '1' ? 'checked' : ''}> 启用</label></p>
    <p><label>任务类所在包 <input name="taskAssembly" size="40" value="<c:out value='${empty task.taskAssembly ? "com.selvetec.wcp.engine.scheduler" : task.taskAssembly}'/>"></label>
        <label>任务类名 <input name="className" list="classes" value="<c:out value='${task.className}'/>"></label>
        <datalist id="classes"><option value="SampleTask"><option value="SampleSendMessageTask"></datalist>
        （清理临时文件：包 com.selvetec.wcp.common，类 TempFileJob）</p>
    <p>执行频率：<label><input type="radio" name="executionFrequency" value="0" ${task.executionFrequency == '1' ? '' : 'checked'}> 执行一次</label>
        <label><input type="radio" name="executionFrequency" value="1" ${task.executionFrequency == '1' ? 'checked' : ''}> 重复执行</label></p>
    <fieldset><legend>执行一次</legend>
        <label>时间 <input name="dateForOnce" placeholder="yyyy-MM-dd HH:mm:ss" value="<c:out value='${task.dateForOnce}'/>"></label></fieldset>
    <fieldset><legend>重复执行</legend>
        <p><label>开始日期 <input name="startDate" type="date" value="<c:out value='${task.startDate}'/>"></label>
            <label>结束日期 <input name="endDate" type="date" value="<c:out value='${task.endDate}'/>"></label></p>
        <p><label>执行类型 <select name="executionType">
            <option value="0" ${task.executionType == '0' ? 'selected' : ''}>天</option>
            <option value="1" ${task.executionType == '1' ? 'selected' : ''}>周</option>
            <option value="2" ${task.executionType == '2' ? 'selected' : ''}>月</option></select></label>
            <label>每隔几天 <input name="day" type="number" value="${task.day}"></label>
            <label>每隔几周 <input name="week" type="number" value="${task.week}"></label>
            <label>星期几（1-7，逗号分隔）<input name="weekItems" value="<c:out value='${task.weekItems}'/>"></label></p>
        <p><label>每隔几月 <input name="month" type="number" value="${task.month}"></label>
            <label>起始日 <input name="startDay" type="number" value="${task.startDay}"></label>
            <label>结束日 <input name="endDay" type="number" value="${task.endDay}"></label></p>
        <p>一天内：<label><input type="radio" name="dayFrequencyType" value="0" ${task.dayFrequencyType == '1' ? '' : 'checked'}> 执行一次，时间</label>
            <input name="dayTime" placeholder="HH:mm:ss" value="<c:out value='${task.dayTime}'/>">
            <label><input type="radio" name="dayFrequencyType" value="1" ${task.dayFrequencyType == '1' ? 'checked' : ''}> 执行多次</label>
            从 <input name="startDayTime" type="number" min="0" max="23" value="${task.startDayTime}"> 时到
            <input name="endDayTime" type="number" min="0" max="23" value="${task.endDayTime}"> 时，每隔
            <input name="dayTimeInterval" type="number" value="${task.dayTimeInterval}">
            <select name="intervalType">
                <option value="0" ${task.intervalType == '0' ? 'selected' : ''}>秒</option>
                <option value="1" ${task.intervalType == '1' ? 'selected' : ''}>分</option>
                <option value="2" ${task.intervalType == '2' ? 'selected' : ''}>时</option></select></p>
        <p>cron表达式：<c:out value="${task.cronExpression}"/>（保存时按以上设置生成）</p>
    </fieldset>
    <button type="submit">保存</button> <a href="${ctx}/config/task">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('taskForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/task/saveTask', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/task'; }
    });
});
</script>
</body>
</html>
