<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="serial"/><c:set var="controlTitle" value="流水号"/>
<%@ include file="columnHead.jspf" %>
    <p><label>取号方式 <select name="codingGetType"><option value="0">自动生成</option><option value="1">手动生成</option><option value="2">取号</option></select></label>
        <label>编码规则ID <input name="codingId"></label> <label>编码规则名称 <input name="codingName"></label></p>
<%@ include file="columnFoot.jspf" %>
