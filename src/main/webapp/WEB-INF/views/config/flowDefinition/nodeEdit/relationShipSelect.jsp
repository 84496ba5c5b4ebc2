<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择关系</title></head>
<body>
<h1>选择关系</h1>
<form id="relForm">
    <p><label><input type="checkbox" value="START_USER">拟稿人</label>
        <label><input type="checkbox" value="START_USER_DEPT_MEMBER">拟稿人部门成员</label>
        <label><input type="checkbox" value="START_USER_DEPT_FIRST">拟稿人部门负责人</label>
        <label><input type="checkbox" value="START_USER_DEPT_SECOND">拟稿人部门副职</label>
        <label><input type="checkbox" value="START_USER_DEPT_ALL">拟稿人部门全部领导</label>
        <label><input type="checkbox" value="START_USER_DEPT_RECEIVER">拟稿人部门收文员</label>
        <label><input type="checkbox" value="START_USER_UP_UP_DEPT_LEADER">拟稿人上级部门领导</label></p>
    <p><label><input type="checkbox" value="START_USER_DIVISION_DEPT_FIRST">拟稿人处室负责人</label>
        <label><input type="checkbox" value="START_USER_DIVISION_DEPT_SECOND">拟稿人处室副职</label>
        <label><input type="checkbox" value="START_USER_DIVISION_DEPT_ALL">拟稿人处室全部领导</label>
        <label><input type="checkbox" value="START_USER_DIVISION_DEPT_RECEIVER">拟稿人处室收文员</label>
        <label><input type="checkbox" value="START_USER_UP_DIVISION_DEPT_LEADER">拟稿人上级处室领导</label>
        <label><input type="checkbox" value="START_USER_UP_UP_DIVISION_DEPT_LEADER">拟稿人上上级处室领导</label></p>
    <p><label><input type="checkbox" value="LAST_USER">上一步办理人</label>
        <label><input type="checkbox" value="LAST_USER_DEPT_MEMBER">上一步办理人部门成员</label>
        <label><input type="checkbox" value="LAST_USER_DEPT_FIRST">上一步办理人部门负责人</label>
        <label><input type="checkbox" value="LAST_USER_DEPT_SECOND">上一步办理人部门副职</label>
        <label><input type="checkbox" value="LAST_USER_DEPT_ALL">上一步办理人部门全部领导</label>
        <label><input type="checkbox" value="LAST_USER_DEPT_RECEIVER">上一步办理人部门收文员</label>
        <label><input type="checkbox" value="LAST_USER_UP_UP_DEPT_LEADER">上一步办理人上级部门领导</label></p>
    <p>部门群组：<select id="groupDept"><option value="START_USER_DEPT">拟稿人部门</option><option value="LAST_USER_DEPT">上一步办理人部门</option>
        <option value="FIELD_DEPT">表单字段中的部门</option></select>
        的群组：编码 <input id="groupCode"> 名称（可空） <input id="groupName"></p>
</form>
<p><button onclick="done()">确定</button> <button onclick="window.close()">取消</button></p>
<script>
var target = new URLSearchParams(location.search).get('target');
var ids = window.opener.document.getElementById(target), names = window.opener.document.getElementById(target + 'Name');
var boxes = document.querySelectorAll('#relForm input[type=checkbox]');
Array.prototype.forEach.call(boxes, function (b) { b.checked = (',' + ids.value + ',').indexOf(',' + b.value + ',') >= 0; });
function done() {
    var v = [], t = [];
    Array.prototype.forEach.call(boxes, function (b) { if (b.checked) { v.push(b.value); t.push(b.parentNode.textContent); } });
    if (groupCode.value) {
        v.push('RELATIONGROUP|' + groupDept.value + '^' + groupName.value + '^' + groupCode.value);
        t.push(groupDept.selectedOptions[0].text + '的' + (groupName.value || groupCode.value));
    }
    ids.value = v.join(',');
    names.value = t.join(',');
    window.close();
}
</script>
</body>
</html>
