<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>常用意见</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>常用意见</h1>
<form id="opinionForm">
    <input type="hidden" name="id" id="opinionId">
    <p><label>意见 <input name="opinion" id="opinion" size="60" required></label>
        <label><input type="checkbox" name="isDefault" id="isDefault" value="1" data-off="0"> 默认</label>
        <button type="submit">保存</button> <button type="reset" onclick="opinionId.value = ''">新增</button></p>
</form>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var opinions = [];
function load() {
    wcp.post('/management/flowCommonOpinion/getList').then(function (list) {
        opinions = list;
        document.getElementById('list').innerHTML = '<tr><th>意见</th><th>默认</th><th></th></tr>' + list.map(function (o, i) {
            return '<tr><td>' + wcp.esc(o.opinion) + '</td><td>' + (o.isDefault === 1 ? '是' : '') + '</td><td>'
                + '<a href="javascript:void(0)" onclick="edit(' + i + ')">编辑</a> <a href="javascript:void(0)" onclick="remove(' + i + ')">删除</a></td></tr>';
        }).join('');
    });
}
function edit(i) {
    opinionId.value = opinions[i].id;
    opinion.value = opinions[i].opinion;
    isDefault.checked = opinions[i].isDefault === 1;
}
function remove(i) {
    wcp.post('/management/flowCommonOpinion/delete', {id: opinions[i].id}).then(function (d) { wcp.show(d, '已删除'); load(); });
}
document.getElementById('opinionForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/management/flowCommonOpinion/save', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { this.reset(); opinionId.value = ''; load(); }
    }.bind(this));
});
load();
</script>
</body>
</html>
