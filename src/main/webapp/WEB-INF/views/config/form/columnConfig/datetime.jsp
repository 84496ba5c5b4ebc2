<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="datetime"/><c:set var="controlTitle" value="日期时间"/>
<%@ include file="columnHead.jspf" %>
    <p><label>日期类型 <select name="dateType"><option value="yyyy-MM-dd">yyyy-MM-dd</option><option value="yyyy-MM">yyyy-MM</option><option value="hh:mm:ss">hh:mm:ss</option><option value="yyyy-MM-dd hh:mm:ss">yyyy-MM-dd hh:mm:ss</option></select></label>
        <label>输出格式 <input name="outputFormat"></label></p>
<%@ include file="columnFoot.jspf" %>
