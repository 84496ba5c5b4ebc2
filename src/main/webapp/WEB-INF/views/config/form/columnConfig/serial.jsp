<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="controlType" value="serial"/><c:set var="controlTitle" value="流水号"/>
<%@ include file="columnHead.jspf" %>
    <p><label>取号方式 <select name="codingGetType"><option value="0">自动生成</option><option value="1">手动生成</option><option value="2">取号</option></select></label>
        <label>编码规则 <select name="codingId" id="codingId" onchange="codingName.value = this.selectedIndex > 0 ? this.selectedOptions[0].text : ''"></select></label>
        <input type="hidden" name="codingName" id="codingName"></p>
<script>
/* The module's coding rules to choose from, the column's own chosen. */
Promise.all(['/config/coding/getCodingList?moduleId=${moduleId}', '/config/form/getFormColumnList?formId=<c:out value="${param.formId}"/>'].map(function (u) {
    return fetch(wcp.ctx + u).then(function (r) { return r.json(); });
})).then(function (d) {
    var name = new URLSearchParams(location.search).get('columnName');
    var current = (d[1].filter(function (c) { return c.columnName === name && c.controlType === 'serial'; })[0] || {}).codingId;
    document.getElementById('codingId').innerHTML = '<option value=""></option>' + d[0].map(function (c) {
        return '<option value="' + c.codingId + '"' + (String(c.codingId) === String(current) ? ' selected' : '') + '>' + wcp.esc(c.codingName) + '</option>';
    }).join('');
});
</script>
<%@ include file="columnFoot.jspf" %>
