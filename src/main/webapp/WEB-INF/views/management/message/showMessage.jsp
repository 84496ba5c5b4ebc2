<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查看消息</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>查看消息</h1>
<p>发送人：<c:out value="${message.sendUser}"/></p>
<p>接收人：<c:out value="${message.receiveUser}"/></p>
<p>发送时间：<c:out value="${dateTime}"/></p>
<p>状态：${message.isRead == 1 ? '已读' : '未读'}</p>
<p><c:out value="${message.messageContent}"/></p>
<c:if test="${not empty message.url}"><p><a href="${ctx}<c:out value='${message.url}'/>">打开相关文档</a></p></c:if>
<p><button onclick="act('/management/message/updateRead', '')">标为已读</button>
    <button onclick="act('/management/message/deleteMessage', '/management/message')">删除</button>
    <a href="${ctx}/management/message">返回</a></p>
<p id="message"></p>
<script>
function act(url, back) {
    wcp.postJson(url, ['${message.messageId}']).then(function (d) {
        if (wcp.show(d).success) { location.href = wcp.ctx + (back || '/management/message/showMessage?messageId=${message.messageId}'); }
    });
}
</script>
</body>
</html>
