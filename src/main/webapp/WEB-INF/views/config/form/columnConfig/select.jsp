<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="select"/><c:set var="controlTitle" value="下拉框"/>
<%@ include file="columnHead.jspf" %>
<%@ include file="dataSource.jspf" %>
    <p><label><input type="checkbox" name="enableMultiselect" value="1" data-off="0"> 多选</label></p>
<%@ include file="columnFoot.jspf" %>
