<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${view.viewName}"/></title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1><c:out value="${module.moduleName}"/> · <c:out value="${view.viewName}"/></h1>
<c:if test="${not empty subtabs}"><p>页签：<c:forEach items="${subtabs}" var="s"><c:out value="${s.subtabName}"/> </c:forEach></p></c:if>
<c:if test="${view.enableNavClassify}"><div id="navTree" style="float:left;margin-right:1em"></div></c:if>
<div>
<p><c:if test="${not empty view.defaultSearchFields}"><input id="searchText" placeholder="<c:out value='${view.defaultSearchPrompt}'/>"> <button onclick="search()">查询</button></c:if>
    <c:forEach items="${flowDefinitionList}" var="f">
        <a href="${ctx}/general/editFormData?flowDefinitionId=${f.flowId}&keyId=0&viewId=${view.viewId}">新建：<c:out value="${f.flowName}"/></a>
    </c:forEach>
    <c:forEach items="${operations}" var="o">
        <button onclick="operate('${o.operationId}', '${o.operationName}', '${o.operationType}', this.dataset.url)" data-url="<c:out value='${o.pageUrl}'/>"><c:out value="${o.displayName}"/></button>
    </c:forEach>
</p>
${viewConditionColumnHtml}
<p id="message"></p>
<table id="list" border="1"></table>
</div>
<script>
var viewId = '${view.viewId}', formId = '${view.openFormId}', idField = '<c:out value="${view.idField}"/>';
var base = {viewId: viewId, customSql: '<c:out value="${customSql}"/>', subtabId: '${subtabId}', relationTableId: '${relationTableId}',
    relationKeyId: '${relationKeyId}', classificationTreeIds: '<c:out value="${classificationTreeIds}"/>', classificationTreeTexts: '<c:out value="${classificationTreeTexts}"/>'};
Object.keys(base).forEach(function (k) { if (!base[k]) { delete base[k]; } });
var columns = [<c:forEach items="${viewColumns}" var="vc" varStatus="s">{field: '<c:out value="${vc.fieldName}"/>', title: '<c:out value="${vc.columnTitle}"/>'},</c:forEach>
    {title: '操作', render: function (r) {
        return '<a href="' + wcp.ctx + '/general/editFormData?formId=' + formId + '&viewId=' + viewId + '&keyId=' + r[idField] + '">编辑</a> '
            + '<a href="' + wcp.ctx + '/general/attachManage?moduleId=${view.moduleId}&tableId=${view.mainTableId}&keyId=' + r[idField] + '">附件</a>';
    }}];
/* the view's page size: its own where enableDefineConfig is on, else the system's (ListController sets it) */
var grid = wcp.grid('list', '/general/getBusinessDatas', idField, columns, Object.assign({sort: idField, order: 'desc', rows: Number('<c:out value="${view.pageSize}"/>') || 20}, base));
function search() { grid.load({searchText: searchText.value}); }
/* the condition form that ListController builds: its fields by condition column id */
function doSearchByConditionColumn() {
    var f = document.getElementById('formConditionColumn');
    grid.load({inputObj: JSON.stringify(wcp.values(f))});
}
function operate(id, name, type, url) {
    var ids = grid.selected();
    var q = '?viewId=' + viewId + '&operationId=' + id;
    if (name === 'SysAdd') { location.href = wcp.ctx + '/general/editFormData?formId=' + formId + '&viewId=' + viewId; }
    else if (name === 'SysDelete') {
        if (ids.length && confirm('删除选中的 ' + ids.length + ' 条？')) {
            wcp.postJson('/general/deleteBusinessDatas' + q, ids).then(function (d) { wcp.show(d); grid.load(); });
        }
    }
    else if (name === 'SysUpdate') { location.href = wcp.ctx + '/general/updateIndex' + q + '&ids=' + ids.join(','); }
    else if (name === 'SysExport') { location.href = wcp.ctx + '/general/exportIndex' + q; }
    else if (name === 'SysCombinationQuery') { window.open(wcp.ctx + '/general/combinationQuery' + q); }
    else if (name === 'SysAdvancedQuery') { window.open(wcp.ctx + '/general/advancedQuery' + q); }
    else if (name.indexOf('SysBatchDownload') === 0) {
        /* the records' attachments go into a ZIP, listed on the batch download page */
        wcp.postJson('/general/batchDownload' + q + '&onlyMain=' + (name.indexOf('MainAttach') > 0) + '&addMark=' + (name.indexOf('WithMark') > 0), ids)
            .then(function (d) { if (wcp.show(d).success) { location.href = wcp.ctx + '/management/batchDownload'; } });
    }
    else if (type === '0' && url) { location.href = wcp.ctx + '/' + url.replace(/^\//, '') + (url.indexOf('?') < 0 ? '?' : '&') + 'ids=' + ids.join(','); }
    else { wcp.postJson('/general/doViewFunction' + q, ids).then(function (d) { wcp.show(d); grid.load(); }); }
}
<c:if test="${view.enableNavClassify}">
wcp.post('/config/navigationClassification/listClassificationByTree', {moduleId: '${view.moduleId}', viewId: viewId}).then(function (nodes) {
    /* a node's path: itself first, its top classification last, as the view's SQL reads it */
    function tree(list, ids, texts) {
        var ul = document.createElement('ul');
        (list || []).forEach(function (n) {
            var li = document.createElement('li'), path = [String(n.id)].concat(ids), names = [n.text].concat(texts);
            li.appendChild(wcp.link(n.text, function () {
                grid.load({classificationTreeIds: JSON.stringify(path), classificationTreeTexts: JSON.stringify(names)});
            }));
            if (n.children && n.children.length) { li.appendChild(tree(n.children, path, names)); }
            ul.appendChild(li);
        });
        return ul;
    }
    document.getElementById('navTree').appendChild(tree(nodes, [], []));
});
</c:if>
</script>
</body>
</html>
