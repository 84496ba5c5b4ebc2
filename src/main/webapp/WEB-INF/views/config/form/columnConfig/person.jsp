<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="person"/><c:set var="controlTitle" value="选择人员"/>
<%@ include file="columnHead.jspf" %>
    <p><label>选择类型 <select name="userSelectType"><option value="0">人员</option><option value="1">部门</option><option value="2">角色</option><option value="3">群组</option></select></label>
        <label><input type="checkbox" name="enableMultiselect" value="1" data-off="0"> 多选</label>
        <label>返回 <select name="enableReturnIdType"><option value="0">名称</option><option value="1">ID</option></select></label></p>
    <p><label>保存显示名称 <select name="saveSelectType"><option value="0">否</option><option value="1">是</option></select></label>
        <label>显示名称字段 <input name="saveSelectNameField"></label></p>
    <p><label>选择范围 <select name="pickRangeType"><option value="0">全部</option><option value="1">指定</option></select></label>
        <label>范围ID <input name="pickRangeId"></label> <label>范围名称 <input name="pickRangeName"></label>
        <label>范围字段 <input name="pickRangeColumn"></label></p>
<%@ include file="columnFoot.jspf" %>
