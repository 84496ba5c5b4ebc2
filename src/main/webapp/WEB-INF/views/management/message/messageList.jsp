<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>消息管理</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>消息管理</h1>
<p><a href="${ctx}/management/message/viewMessage?number=2">全部消息</a>
    <a href="${ctx}/management/message/viewMessage?number=1">未读消息</a> （未读 <span id="unread"></span> 条）</p>
<p><input id="searchText" placeholder="消息内容">
    <select id="isRead"><option value="">全部</option><option value="0">未读</option><option value="1">已读</option></select>
    <button onclick="grid.load({searchText: searchText.value, isRead: isRead.value})">查询</button>
    <button onclick="act('/management/message/updateRead', grid.selected())">标为已读</button>
    <button onclick="act('/management/message/updateReadAll')">全部标为已读</button>
    <button onclick="act('/management/message/deleteMessage', grid.selected())">删除</button>
    <button onclick="newMessages()">新消息</button></p>
<form id="messageForm"><input name="messageContent" placeholder="给自己留言" required> <button type="submit">发送</button></form>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var maxId = '0';
var grid = wcp.grid('list', '/management/message/getMessagePageList', 'messageId', [
    {title: '内容', render: function (r) {
        return '<a href="' + wcp.ctx + '/management/message/showMessage?messageId=' + r.messageId + '">' + wcp.esc(r.messageContent) + '</a>';
    }},
    {field: 'sendUser', title: '发送人'},
    {title: '发送时间', render: function (r) { return r.sendTime ? new Date(r.sendTime).toLocaleString() : ''; }},
    {title: '状态', render: function (r) { return r.isRead == 1 ? '已读' : '未读'; }}], {number: '<c:out value="${number}"/>'});
function unread() {
    wcp.post('/management/message/getUnreadMessageCount').then(function (d) { document.getElementById('unread').textContent = d.unreadCount; });
}
function act(url, ids) {
    wcp.postJson(url, ids || {}).then(function (d) { wcp.show(d); grid.load(); unread(); });
}
function newMessages() {
    wcp.post('/management/message/getMessageList', {maxId: maxId}).then(function (list) {
        list.forEach(function (m) { if (BigInt(m.messageId) > BigInt(maxId)) { maxId = m.messageId; } });
        document.getElementById('message').textContent = '新消息 ' + list.length + ' 条';
        grid.load(); unread();
    });
}
document.getElementById('messageForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/message/saveMessage', wcp.values(this)).then(function (d) { wcp.show(d, '已发送'); grid.load(); unread(); });
});
unread();
</script>
</body>
</html>
