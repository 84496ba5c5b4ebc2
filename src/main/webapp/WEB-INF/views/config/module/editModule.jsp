<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑模块</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>编辑模块</h1>
<form id="moduleForm">
    <input type="hidden" name="moduleId" value="${module.moduleId}">
    <p><label>模块名称 <input name="moduleName" value="<c:out value='${module.moduleName}'/>" required></label></p>
    <p><label>模块标识 <input name="moduleIdentify" value="<c:out value='${module.moduleIdentify}'/>" required></label></p>
    <p><label>上级模块 <select name="parentId" id="parentModule"></select></label></p>
    <p><label>权限名称 <input name="permissionName" value="<c:out value='${module.permissionName}'/>" required></label>
        <label>菜单权限上级 <select id="permissionParent"><option value="0">顶级</option></select></label></p>
    <p><label>模块类型 <input name="moduleType" type="number" value="${module.moduleType}"></label>
        <label>图标 <input name="moduleIcon" id="moduleIcon" value="<c:out value='${module.moduleIcon}'/>"></label>
        <a href="javascript:void(0)" onclick="wcp.pick('/general/selectIcon?multiSelect=false', function (items) { moduleIcon.value = items.map(function (i) { return i.id; }).join(','); })">选择图标</a>
        <label>排序 <input name="sortNum" type="number" value="${module.sortNum}"></label></p>
    <p><label>说明 <input name="description" size="60" value="<c:out value='${module.description}'/>"></label></p>
    <fieldset><legend>附件</legend>
        <label><input type="checkbox" name="enableAttach" value="true" data-off="false" ${module.enableAttach ? 'checked' : ''}> 启用附件</label>
        <label><input type="checkbox" name="enableAttachBody" value="true" data-off="false" ${module.enableAttachBody ? 'checked' : ''}> 启用正文</label>
        <label>格式限制 <input name="attachFormatLimit" value="<c:out value='${module.attachFormatLimit}'/>"></label>
        <label>大小限制(KB) <input name="attachSizeLimit" value="<c:out value='${module.attachSizeLimit}'/>"></label><br>
        <label><input type="checkbox" name="enableDefineAttachSave" value="true" data-off="false" ${module.enableDefineAttachSave ? 'checked' : ''}> 自定义存储路径</label>
        <label>上传路径 <input name="attachUploadPath" value="<c:out value='${module.attachUploadPath}'/>"></label>
        <label>访问路径 <input name="attachViewPath" value="<c:out value='${module.attachViewPath}'/>"></label><br>
        <label><input type="checkbox" name="enableAttachFulltext" value="true" data-off="false" ${module.enableAttachFulltext ? 'checked' : ''}> 附件全文检索</label>
        <label><input type="checkbox" name="enableCatalogFulltext" value="true" data-off="false" ${module.enableCatalogFulltext ? 'checked' : ''}> 目录全文检索</label><br>
        <label><input type="checkbox" name="enableGetAttachMd5Code" value="true" data-off="false" ${module.enableGetAttachMd5Code ? 'checked' : ''}> 获取MD5编码</label>
        <label><input type="checkbox" name="enableMainAttach" value="true" data-off="false" ${module.enableMainAttach ? 'checked' : ''}> 独立附件区</label>
        <label><input type="checkbox" name="enableAttachSort" value="true" data-off="false" ${module.enableAttachSort ? 'checked' : ''}> 附件排序</label>
        <label><input type="checkbox" name="enableAttachTemplate" value="true" data-off="false" ${module.enableAttachTemplate ? 'checked' : ''}> 附件模板</label><br>
        <label><input type="checkbox" name="enableAttachOrigin" value="true" data-off="false" ${module.enableAttachOrigin ? 'checked' : ''}> 启用原件</label>
        <label>原件格式限制 <input name="attachOriginFormatLimit" value="<c:out value='${module.attachOriginFormatLimit}'/>"></label>
        <label>原件大小限制(KB) <input name="attachOriginSizeLimit" value="<c:out value='${module.attachOriginSizeLimit}'/>"></label><br>
        <label><input type="checkbox" name="enableAttachConversion" value="true" data-off="false" ${module.enableAttachConversion ? 'checked' : ''}> 附件转换</label>
        <label>转换规则 <input name="attachConversionRules" placeholder="DoublePDF,ImageToTIF,TifToImage" value="<c:out value='${module.attachConversionRules}'/>"></label><br>
        <label><input type="checkbox" name="enableAttachThumbnail" value="true" data-off="false" ${module.enableAttachThumbnail ? 'checked' : ''}> 缩略图</label>
        <label>宽 <input name="attachThumbnailWidth" type="number" value="<c:out value='${module.attachThumbnailWidth}'/>"></label>
        <label>高 <input name="attachThumbnailHeight" type="number" value="<c:out value='${module.attachThumbnailHeight}'/>"></label><br>
        <label><input type="checkbox" name="enableAttachEncrypted" value="true" data-off="false" ${module.enableAttachEncrypted ? 'checked' : ''}> 附件加密</label>
        <label>自定义水印 <input name="customWaterMark" value="<c:out value='${module.customWaterMark}'/>"></label>
        <label><input type="checkbox" name="enableAttachAuthorize" value="true" data-off="false" ${module.enableAttachAuthorize ? 'checked' : ''}> 附件控制权</label>
        <label>自定义附件控制权 <input name="customAttachAuthorize" value="<c:out value='${module.customAttachAuthorize}'/>"></label><br>
        <label>批量下载目录 <input name="batchDownloadFolder" value="<c:out value='${module.batchDownloadFolder}'/>"></label>
        <label>批量下载最大数量 <input name="batchDownloadMaxCount" type="number" value="<c:out value='${module.batchDownloadMaxCount}'/>"></label><br>
        <label><input type="checkbox" name="enableDataSecret" value="true" data-off="false" ${module.enableDataSecret ? 'checked' : ''}> 数据密级</label>
        <label><input type="checkbox" name="enableDataItemAuthorize" value="true" data-off="false" ${module.enableDataItemAuthorize ? 'checked' : ''}> 数据项控制权</label>
        <label>自定义数据项控制权 <input name="customDataItemAuthorize" value="<c:out value='${module.customDataItemAuthorize}'/>"></label>
    </fieldset>
    <fieldset><legend>目录检索</legend>
        <label>检索字段 <input name="catalogSearchFields" value="<c:out value='${module.catalogSearchFields}'/>"></label>
        <label>结果分组 <input name="catalogSearchResultGroup" value="<c:out value='${module.catalogSearchResultGroup}'/>"></label><br>
        <label>结果标题 <input name="catalogSearchResultTitle" value="<c:out value='${module.catalogSearchResultTitle}'/>"></label>
        <label>结果详情 <input name="catalogSearchResultDetail" value="<c:out value='${module.catalogSearchResultDetail}'/>"></label>
    </fieldset>
    <fieldset><legend>功能</legend>
        <label><input type="checkbox" name="enableFlow" value="true" data-off="false" ${module.enableFlow ? 'checked' : ''}> 启用工作流</label>
        <label><input type="checkbox" name="enableSoftDelete" value="true" data-off="false" ${module.enableSoftDelete ? 'checked' : ''}> 软删除</label>
        <label><input type="checkbox" name="enableDataAuthorize" value="true" data-off="false" ${module.enableDataAuthorize ? 'checked' : ''}> 数据控制权</label>
        <label><input type="checkbox" name="enableFilePermission" value="true" data-off="false" ${module.enableFilePermission ? 'checked' : ''}> 文件权限</label><br>
        <label><input type="checkbox" name="enableApp" value="true" data-off="false" ${module.enableApp ? 'checked' : ''}> 手机端</label>
        <label><input type="checkbox" name="enableAppPermission" value="true" data-off="false" ${module.enableAppPermission ? 'checked' : ''}> 手机端权限</label>
        <label>手机端权限名称 <input name="appPermissionName" value="<c:out value='${module.appPermissionName}'/>"></label><br>
        <label><input type="checkbox" name="saveModifyDetailLog" value="true" data-off="false" ${module.saveModifyDetailLog ? 'checked' : ''}> 保存变更日志</label>
        <label><input type="checkbox" name="getOldDataForAfterSave" value="true" data-off="false" ${module.getOldDataForAfterSave ? 'checked' : ''}> 保存后取原数据</label>
        <label><input type="checkbox" name="enableListShowHistory" value="true" data-off="false" ${module.enableListShowHistory ? 'checked' : ''}> 列表显示历史数据</label>
        <label>自定义校验失败视图 <input name="customValidationFailView" value="<c:out value='${module.customValidationFailView}'/>"></label>
    </fieldset>
    <p><button type="submit">保存</button> <a href="${ctx}/config/module">返回</a></p>
</form>
<p id="message"></p>
<script>
function options(select, list, depth, selected) {
    (list || []).forEach(function (n) {
        var o = new Option('\u3000'.repeat(depth) + n.text, n.id, false, String(n.id) === selected);
        select.add(o);
        options(select, n.children, depth + 1, selected);
    });
}
wcp.post('/config/module/getModuleListByComboTree').then(function (d) { options(parentModule, d, 0, '${module.parentId}' || '0'); });
wcp.post('/config/permission/listPermissionByTree').then(function (d) { options(permissionParent, d, 1, '${parentId}'); });
document.getElementById('moduleForm').addEventListener('submit', function (e) {
    e.preventDefault();
    var m = wcp.values(this);
    wcp.post('/config/module/countModuleIdentify', m.moduleId ? {moduleId: m.moduleId, moduleIdentify: m.moduleIdentify} : {moduleIdentify: m.moduleIdentify}).then(function (unique) {
        if (!unique) { document.getElementById('message').textContent = '模块标识已存在！'; return; }
        var q = '${permissionId}' ? 'permissionId=${permissionId}' : 'parentId=' + permissionParent.value;
        wcp.postJson('/config/module/saveModule?' + q, m).then(function (d) {
            if (wcp.show(d, '已保存').success) { location.href = wcp.ctx + '/config/module'; }
        });
    });
});
</script>
</body>
</html>
