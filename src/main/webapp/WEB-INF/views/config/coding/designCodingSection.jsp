<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编码段</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编码段</h1>
<p><a href="${ctx}/config/coding/editCodingSection?codingId=${codingId}">新增</a> <button onclick="removeSections()">删除</button>
    <button onclick="saveSort()">保存顺序</button> <a href="${ctx}/config/coding/getCodingSnPopup?codingId=${codingId}">取号</a>
    <a href="${ctx}/config/coding">返回</a></p>
<p id="message"></p>
<table id="list" border="1"></table>
<script>
var types = {'1': '数据字典', '2': '日期', '3': '流水号', '4': '取值范围', '5': '系统参数'};
var grid = wcp.grid('list', '/config/coding/getCodingSectionList', 'sectionId', [
    {title: '顺序', render: function (r) { return '<input class="sort" size="3" data-id="' + r.sectionId + '" value="' + wcp.esc(r.sortNum) + '">'; }},
    {title: '类型', render: function (r) { return types[r.sectionType] || wcp.esc(r.sectionType); }},
    {field: 'sectionRule', title: '规则'}, {field: 'defaultValue', title: '默认值'}, {field: 'tableColumnName', title: '取值字段'},
    {field: 'splitPre', title: '前缀'}, {field: 'splitSign', title: '分隔符'},
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/config/coding/editCodingSection?codingId=${codingId}&sectionId=' + r.sectionId + '">编辑</a>';
    }}], {codingId: '${codingId}'});
function removeSections() {
    wcp.postJson('/config/coding/deleteCodingSection', grid.selected()).then(function (d) { wcp.show(d); grid.load(); });
}
function saveSort() {
    var list = Array.prototype.map.call(document.querySelectorAll('input.sort'), function (e) { return e.dataset.id + '_' + e.value; });
    wcp.postJson('/config/coding/saveSectionSortNum', list).then(function (d) { wcp.show(d); grid.load(); });
}
</script>
</body>
</html>
