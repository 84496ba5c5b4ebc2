<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="resource"/><c:set var="controlTitle" value="资源"/>
<%@ include file="columnHead.jspf" %>
    <p><label>内容来源 <select name="contentFrom"><option value="0">模块</option><option value="1">视图</option></select></label>
        <label>范围ID <input name="pickRangeId"></label> <label>范围名称 <input name="pickRangeName"></label>
        <label><input type="checkbox" name="enableMultiselect" value="1" data-off="0"> 多选</label>
        <label>高度 <input name="controlHeight" type="number" value="30"></label></p>
    <p><label>本地关联字段 <input name="localRelationColumnName"></label> <label>本地字段(逗号分隔) <input name="localColumnNames"></label></p>
    <p><label>过滤条件 <input name="filterSql" size="60"></label></p>
<%@ include file="columnFoot.jspf" %>
