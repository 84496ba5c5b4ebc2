<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>人工任务</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script>
<script src="${ctx}/static/flowNodeEdit.js"></script></head>
<body>
<h1>人工任务</h1>
<form id="nodeForm">
    <p><label>名称 <input name="text"></label>
        <label>办理方式 <select name="content.nodeType"><option value="0">单人办理</option><option value="1">多人任一办理</option>
            <option value="2">并行会签</option><option value="3">串行会签</option></select></label>
        <label><input type="checkbox" name="content.allowSkip" value="1" data-off="0"> 允许跳过</label></p>
    <p><label>办理提示 <input name="content.nodeTip" size="60"></label></p>
    <c:forEach var="who" items="deal,cc">
    <fieldset><legend>${who == 'deal' ? '办理人' : '传阅人'}</legend>
        <p>组织（ID 逗号分隔；部门、群组、角色写作 1|ID、2|ID、3|ID） <input name="content.${who}Users.${who}IdFromOrganization" id="${who}Org" size="40">
            名称 <input name="content.${who}Users.${who}NameFromOrganization" id="${who}OrgName" size="30">
            <a href="javascript:void(0)" onclick="pickOrg('${who}', 'user/selectUser', '')">选人</a>
            <a href="javascript:void(0)" onclick="pickOrg('${who}', 'dept/selectDept', '1|')">选部门</a>
            <a href="javascript:void(0)" onclick="pickOrg('${who}', 'group/selectGroup', '2|')">选群组</a>
            <a href="javascript:void(0)" onclick="pickOrg('${who}', 'role/selectRole', '3|')">选角色</a></p>
        <p>表单字段（字段名逗号分隔） <input name="content.${who}Users.${who}IdFromField">
            名称 <input name="content.${who}Users.${who}NameFromField"></p>
        <p>流程变量 <input name="content.${who}Users.${who}IdFromVariable"> 名称 <input name="content.${who}Users.${who}NameFromVariable"></p>
        <p>关系 <input name="content.${who}Users.${who}IdFromRelationship" id="${who}Rel" size="40" readonly>
            <input name="content.${who}Users.${who}NameFromRelationship" id="${who}RelName" size="30" readonly>
            <a href="javascript:void(0)" onclick="openPicker('relationShipSelect?target=${who}Rel')">选择</a></p>
        <p>公式（返回 [ID串, 名称串]） <input name="content.${who}Users.${who}FromFormula" id="${who}Formula" size="60">
            <a href="javascript:void(0)" onclick="openPicker('formulaEdit?target=${who}Formula')">编辑</a></p>
    </fieldset>
    </c:forEach>
    <p>默认办理人 ID <input name="content.nodeDefaultId"> 名称 <input name="content.nodeDefaultName"></p>
    <p>通知：<label><input type="checkbox" name="content.messageWay.isSystem" value="1" data-off="0"> 系统消息</label>
        <label><input type="checkbox" name="content.messageWay.isEmail" value="1" data-off="0"> 邮件</label>
        <label><input type="checkbox" name="content.messageWay.isShort" value="1" data-off="0"> 短信</label></p>
    <p>办理人选择：<label><input type="checkbox" name="content.dealAttr.fromOut" value="1" data-off="0"> 可选范围外人员</label>
        <label><input type="checkbox" name="content.dealAttr.fromList" value="1" data-off="0"> 从列表选择</label>
        <label><input type="checkbox" name="content.dealAttr.dealNoSelf" value="1" data-off="0"> 不含本人</label>
        <label><input type="checkbox" name="content.dealAttr.isOnlyUser" value="1" data-off="0"> 只选人员</label>
        <label><input type="checkbox" name="content.dealAttr.isSelectAllCandidate" value="1" data-off="0"> 默认全选</label>
        <label><input type="checkbox" name="content.dealAttr.autoParseToUser" value="1" data-off="0"> 部门/群组/角色展开为人员</label></p>
    <p>字段权限 <select name="content.formData.0.fieldRightId" id="fieldRightId" onchange="fieldRightName.value = this.selectedOptions[0].text"></select>
        <input type="hidden" name="content.formData.0.fieldRightName" id="fieldRightName">
        <a href="${ctx}/config/flowDefinition/fieldRightSet?formId=${formId}" target="_blank">新增字段权限</a>
        <a href="javascript:void(0)" onclick="if (fieldRightId.value > 2) { window.open(wcp.ctx + '/config/flowDefinition/fieldRightSet?formId=${formId}&configId=' + fieldRightId.value); }">修改所选</a></p>
    <p><label>任务监听器，每行“类型,实现类全名”（类型 1 任务创建、3 提交前、4 提交后）<br>
        <textarea name="content.eventData" rows="3" cols="80"></textarea></label></p>
    <button type="submit">确定</button> <button type="button" onclick="window.close()">取消</button>
</form>
<p id="message"></p>
<script>
var form = document.getElementById('nodeForm');
/* Adds the people, departments, groups or roles chosen in a picker to the organisation dealers. */
function pickOrg(who, picker, prefix) {
    wcp.pick('/management/' + picker + '?multiSelect=true', function (items) {
        var ids = document.getElementById(who + 'Org'), names = document.getElementById(who + 'OrgName');
        items.forEach(function (i) {
            ids.value += (ids.value ? ',' : '') + prefix + i.id;
            names.value += (names.value ? ',' : '') + i.text;
        });
    });
}
function openPicker(url) { window.open(wcp.ctx + '/config/flowDefinition/' + url, 'pick', 'width=700,height=500'); }
wcp.post('/config/flowDefinition/getFlowFieldsRightConfigList', {formId: '${formId}'}).then(function (list) {
    fieldRightId.innerHTML = list.map(function (c) { return '<option value="' + c.configId + '">' + wcp.esc(c.configName) + '</option>'; }).join('');
    nodeEdit.load(form);
    fieldRightName.value = fieldRightId.selectedOptions[0] ? fieldRightId.selectedOptions[0].text : '';
});
form.addEventListener('submit', function (e) { e.preventDefault(); nodeEdit.save(form); });
</script>
</body>
</html>
