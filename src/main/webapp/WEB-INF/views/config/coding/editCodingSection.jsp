<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑编码段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑编码段</h1>
<form id="sectionForm">
    <input type="hidden" name="sectionId" value="${codingSection.sectionId}">
    <input type="hidden" name="codingId" value="${codingId}">
    <p><label>类型 <select name="sectionType">
        <option value="1" ${codingSection.sectionType == '1' ? 'selected' : ''}>数据字典</option>
        <option value="2" ${codingSection.sectionType == '2' ? 'selected' : ''}>日期</option>
        <option value="3" ${codingSection.sectionType == '3' ? 'selected' : ''}>流水号</option>
        <option value="4" ${codingSection.sectionType == '4' ? 'selected' : ''}>取值范围</option>
        <option value="5" ${codingSection.sectionType == '5' ? 'selected' : ''}>系统参数</option>
    </select></label></p>
    <p><label>规则 <input name="sectionRule" value="<c:out value='${codingSection.sectionRule}'/>"></label>
        （日期：格式如 yyyyMMdd；流水号：位数；系统参数：userid、username、truename、deptid、deptname）</p>
    <p><label>默认值 <input name="defaultValue" value="<c:out value='${codingSection.defaultValue}'/>"></label></p>
    <p><label>取值字段 <input name="tableColumnName" value="<c:out value='${codingSection.tableColumnName}'/>"></label></p>
    <p><label>前缀 <input name="splitPre" value="<c:out value='${codingSection.splitPre}'/>"></label>
        <label>分隔符 <input name="splitSign" value="<c:out value='${codingSection.splitSign}'/>"></label></p>
    <p><label>顺序 <input name="sortNum" type="number" value="${codingSection.sortNum}"></label></p>
    <button type="submit">保存</button> <a href="${ctx}/config/coding/designCodingSection?codingId=${codingId}">返回</a>
</form>
<p id="message"></p>
<script>
document.getElementById('sectionForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/coding/saveCodingSection', wcp.values(this)).then(function (d) {
        if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/coding/designCodingSection?codingId=${codingId}'; }
    });
});
</script>
</body>
</html>
