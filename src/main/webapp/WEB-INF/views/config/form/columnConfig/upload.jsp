<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="upload"/><c:set var="controlTitle" value="附件上传"/>
<%@ include file="columnHead.jspf" %>
    <p><label>显示方式 <select name="uploadType"><option value="0">附件列表</option><option value="1">图片</option></select></label>
        <label><input type="checkbox" name="enableAutoUpload" value="1" data-off="0"> 自动上传</label>
        <label>允许个数 <input name="allowUploadCount" type="number" value="0"></label></p>
<%@ include file="columnFoot.jspf" %>
