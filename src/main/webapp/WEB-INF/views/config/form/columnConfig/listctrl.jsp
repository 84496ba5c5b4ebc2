<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="listctrl"/><c:set var="controlTitle" value="控件列表"/>
<%@ include file="columnHead.jspf" %>
    <p><label>列表类型 <select name="listType"><option value="0">单表数据</option><option value="1">多表数据(JSON)</option></select></label>
        <label>默认行数 <input name="listDefaultRows" type="number" value="1"></label></p>
    <p><label>隐藏参数 <input name="listHiddenParams" size="60"></label></p>
    <p>单表数据：上面的表名填子表，关联字段是子表中存本记录主键的字段。</p>
    <p><label>关联字段 <input name="listCondition"></label> <label>排序 <input name="dataSourceSql"></label></p>
    <p><label>子项配置JSON（[{"field":"字段","fieldtitle":"标题","fieldwidth":"100"}]）<br><textarea name="listSubItemsJson" rows="4" cols="80"></textarea></label></p>
<%@ include file="columnFoot.jspf" %>
