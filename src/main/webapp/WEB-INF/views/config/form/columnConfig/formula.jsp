<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="formula"/><c:set var="controlTitle" value="计算项"/>
<%@ include file="columnHead.jspf" %>
    <p><label>计算公式<br><textarea name="expression" rows="3" cols="80"></textarea></label></p>
    <p><label>数据类型 <select name="dataType"><option value="0">文本</option><option value="1">整数</option><option value="2">小数</option></select></label>
        <label>输出格式 <input name="outputFormat"></label></p>
<%@ include file="columnFoot.jspf" %>
