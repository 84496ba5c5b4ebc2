<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="text"/><c:set var="controlTitle" value="文本框"/>
<%@ include file="columnHead.jspf" %>
    <p><label>数据类型 <select name="dataType"><option value="0">文本</option><option value="1">整数</option><option value="2">小数</option></select></label>
        <label>对齐 <select name="alignType"><option value="left">左</option><option value="center">中</option><option value="right">右</option></select></label>
        <label>字号 <input name="fontSize" type="number"></label>
        <label><input type="checkbox" name="enableStrong" value="1" data-off="0"> 加粗</label></p>
    <p><label>输出格式 <input name="outputFormat"></label> <label>校验格式 <input name="verifyFormat"></label>
        <label><input type="checkbox" name="enableUnique" value="1" data-off="0"> 唯一</label></p>
<%@ include file="columnFoot.jspf" %>
