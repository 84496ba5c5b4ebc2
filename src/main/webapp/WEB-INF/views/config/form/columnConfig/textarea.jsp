<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="textarea"/><c:set var="controlTitle" value="多行文本"/>
<%@ include file="columnHead.jspf" %>
    <p><label>高度 <input name="controlHeight" type="number" value="60"></label>
        <label>字号 <input name="fontSize" type="number"></label>
        <label><input type="checkbox" name="enableStrong" value="1" data-off="0"> 加粗</label></p>
<%@ include file="columnFoot.jspf" %>
