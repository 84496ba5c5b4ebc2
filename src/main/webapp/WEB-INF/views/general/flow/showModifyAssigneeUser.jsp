<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>更改办理人</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>更改办理人：<c:out value="${taskName}"/></h1>
<form id="assigneeForm">
    <p><label>办理人 ID（${multiSelect ? '可多个，逗号分隔' : '一人'}） <input name="userIds" id="userIds" size="40" value="<c:out value='${assigneeUserIds}'/>" required></label></p>
    <p><label>办理人姓名 <input name="userNames" id="userNames" size="40" value="<c:out value='${assigneeUserNames}'/>" required></label></p>
    <p><a href="javascript:void(0)" onclick="wcp.pick('/management/user/selectUser?multiSelect=' + multiSelect, function (items) {
            userIds.value = items.map(function (i) { return i.id; }).join(',');
            userNames.value = items.map(function (i) { return i.text; }).join(',');
        })">选择人员</a></p>
    <p id="walked"></p>
    <button type="submit">保存</button> <a href="javascript:history.back()">返回</a>
</form>
<textarea id="rollBackTaskList" hidden><c:out value="${rollBackTaskList}"/></textarea>
<p id="message"></p>
<script>
var multiSelect = ${multiSelect};
/* The people of the steps already walked, to pick from. */
document.getElementById('walked').innerHTML = '已办理过的人员：' + JSON.parse(document.getElementById('rollBackTaskList').value || '[]').map(function (s) {
    return '<a href="javascript:void(0)" data-ids="' + wcp.esc(s.userIds) + '" data-names="' + wcp.esc(s.userNames) + '" onclick="pick(this)">'
        + wcp.esc(s.name + '：' + s.userNames) + '</a>';
}).join(' ');
function pick(a) {
    var add = multiSelect && userIds.value;
    userIds.value = add ? userIds.value + ',' + a.dataset.ids : a.dataset.ids;
    userNames.value = add ? userNames.value + ',' + a.dataset.names : a.dataset.names;
}
document.getElementById('assigneeForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/flow/modifyAssigneeUser?taskId=${taskId}', wcp.values(this)).then(function (d) { wcp.show(d, '已更改'); });
});
</script>
</body>
</html>
