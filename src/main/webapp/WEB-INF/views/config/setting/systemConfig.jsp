<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统设置</title>
<script src="${ctx}/static/wcp.js" data-ctx="${ctx}"></script></head>
<body>
<h1>系统设置</h1>
<p><a href="${ctx}/config/setting/initCnfDataIndex">初始化配置数据</a> <a href="${ctx}/config/setting/initSysDataIndex">初始化系统数据</a></p>
<h2>授权</h2>
<p>授权单位：<c:out value="${licenseInfo.licenseCompany}"/>，系统：<c:out value="${licenseInfo.licenseSystem}"/>，版本：<c:out value="${licenseInfo.licenseEdition}"/>，
    机器码：<c:out value="${licenseInfo.machineCode}"/>，类型：${licenseInfo.licenseType == 1 ? '永久' : '校验'}，
    到期日期：<fmt:formatDate value="${licenseInfo.expiryDate}" pattern="yyyy-MM-dd"/></p>
<form id="licenseForm">
    <p>更新授权文件：<input type="file" name="file" accept=".lic" required> <button type="submit">上传</button> <span id="licenseMessage"></span></p>
</form>
<h2>磁盘空间</h2>
<table border="1">
    <tr><th>磁盘</th><th>总空间（GB）</th><th>已用（GB）</th><th>可用（GB）</th><th>使用率（%）</th></tr>
    <c:forEach items="${systemConfig.spaceInfoList}" var="d">
        <tr><td><c:out value="${d.diskName}"/></td><td>${d.totalSpace}</td><td>${d.usedSpace}</td><td>${d.freeSpace}</td><td>${d.usedRate}</td></tr>
    </c:forEach>
</table>
<form id="configForm">
<fieldset><legend>平台</legend>
    <p><label>平台名称 <input name="platformName" size="50" value="<c:out value='${systemConfig.platformName}'/>"></label></p>
    <p><label>平台标题 <input name="platformTitle" size="50" value="<c:out value='${systemConfig.platformTitle}'/>"></label></p>
    <p><label>平台地址 <input name="platformUrl" size="50" value="<c:out value='${systemConfig.platformUrl}'/>"></label></p>
    <p><label>版权信息 <input name="platformCopyRight" size="50" value="<c:out value='${systemConfig.platformCopyRight}'/>"></label></p>
    <p><label>登录页Logo <input name="loginLogoUrl" id="loginLogoUrl" size="50" value="<c:out value='${systemConfig.loginLogoUrl}'/>"></label> <input type="file" id="loginLogoUrlFile" accept="image/*"> <button type="button" onclick="uploadLogo('loginLogoUrl')">上传</button></p>
    <p><label>页头Logo <input name="headLogoUrl" id="headLogoUrl" size="50" value="<c:out value='${systemConfig.headLogoUrl}'/>"></label> <input type="file" id="headLogoUrlFile" accept="image/*"> <button type="button" onclick="uploadLogo('headLogoUrl')">上传</button></p>
    <p><label>系统主题 <input name="systemTheme" size="50" value="<c:out value='${systemConfig.systemTheme}'/>"></label></p>
    <p><label>主题首页 <input name="systemThemeIndex" size="50" value="<c:out value='${systemConfig.systemThemeIndex}'/>"></label></p>
    <p><label><input type="checkbox" name="menuItemClickRefreshExistTab" value="true" data-off="false" ${systemConfig.menuItemClickRefreshExistTab ? 'checked' : ''}> 点击菜单刷新已打开的页签</label></p>
    <p><label>桌面面板背景颜色 <input name="desktopPanelBackgroundColor" size="50" value="<c:out value='${systemConfig.desktopPanelBackgroundColor}'/>"></label></p>
    <p><label><input type="checkbox" name="hideFirstMenuIcon" value="true" data-off="false" ${systemConfig.hideFirstMenuIcon ? 'checked' : ''}> 隐藏一级菜单图标</label></p>
</fieldset>
<fieldset><legend>登录与密码</legend>
    <p><label><input type="checkbox" name="enableLoginVerificationCode" value="true" data-off="false" ${systemConfig.enableLoginVerificationCode ? 'checked' : ''}> 启用登录验证码</label></p>
    <p><label>验证码类型 <input name="verificationCodeType" size="50" value="<c:out value='${systemConfig.verificationCodeType}'/>"></label></p>
    <p><label><input type="checkbox" name="enableLoginIpVerification" value="true" data-off="false" ${systemConfig.enableLoginIpVerification ? 'checked' : ''}> 启用登录IP校验</label></p>
    <p><label>登录地址 <input name="loginControllerUrl" size="50" value="<c:out value='${systemConfig.loginControllerUrl}'/>"></label></p>
    <p><label>登录页视图 <input name="loginViewName" size="50" value="<c:out value='${systemConfig.loginViewName}'/>"></label></p>
    <p><label><input type="checkbox" name="enablePreventDuplicateLogin" value="true" data-off="false" ${systemConfig.enablePreventDuplicateLogin ? 'checked' : ''}> 禁止重复登录</label></p>
    <p><label><input type="checkbox" name="enablePasswordStrength" value="true" data-off="false" ${systemConfig.enablePasswordStrength ? 'checked' : ''}> 密码强度校验</label></p>
    <p><label>密码最小长度 <input name="passwordMinLength" type="number" value="${systemConfig.passwordMinLength}"></label></p>
    <p><label>密码组合类型 <input name="passwordCombination" size="50" value="<c:out value='${systemConfig.passwordCombination}'/>"></label></p>
    <p><label><input type="checkbox" name="enablePasswordExpired" value="true" data-off="false" ${systemConfig.enablePasswordExpired ? 'checked' : ''}> 密码过期</label></p>
    <p><label>密码过期天数 <input name="passwordExpiredDays" type="number" value="${systemConfig.passwordExpiredDays}"></label></p>
    <p><label>到期提前提示天数 <input name="passwordExpiredDueDays" type="number" value="${systemConfig.passwordExpiredDueDays}"></label></p>
    <p><label><input type="checkbox" name="enablePasswordMistake" value="true" data-off="false" ${systemConfig.enablePasswordMistake ? 'checked' : ''}> 启用密码错误检测</label></p>
    <p><label>允许密码错误次数 <input name="allowPasswordMistakeTimes" type="number" value="${systemConfig.allowPasswordMistakeTimes}"></label></p>
    <p><label>锁定登录时间（分钟） <input name="lockLoginTime" type="number" value="${systemConfig.lockLoginTime}"></label></p>
    <p><label><input type="checkbox" name="enableForceModifyPassword" value="true" data-off="false" ${systemConfig.enableForceModifyPassword ? 'checked' : ''}> 强制修改密码</label></p>
    <p><label>加密算法 <input name="encryptionAlgorithm" size="50" value="<c:out value='${systemConfig.encryptionAlgorithm}'/>"></label></p>
</fieldset>
<fieldset><legend>界面</legend>
    <p><label><input type="checkbox" name="enableScreenSaver" value="true" data-off="false" ${systemConfig.enableScreenSaver ? 'checked' : ''}> 启用屏保</label></p>
    <p><label>屏保等待时间（分钟） <input name="screenSaverWaitTime" type="number" value="${systemConfig.screenSaverWaitTime}"></label></p>
    <p><label><input type="checkbox" name="showOnlineUserCount" value="true" data-off="false" ${systemConfig.showOnlineUserCount ? 'checked' : ''}> 显示在线人数</label></p>
    <p><label>分页栏位置 <input name="paginationPosition" size="50" value="<c:out value='${systemConfig.paginationPosition}'/>"></label></p>
    <p><label>默认每页条数 <input name="defaultPageSize" type="number" value="${systemConfig.defaultPageSize}"></label></p>
    <p><label>每页条数选项 <input name="pageSizeList" size="50" value="<c:out value='${systemConfig.pageSizeList}'/>"></label></p>
</fieldset>
<fieldset><legend>附件</legend>
    <p><label>附件存储规则 <input name="attachStorageRule" size="50" value="<c:out value='${systemConfig.attachStorageRule}'/>"></label></p>
    <p><label>附件上传路径 <input name="attachUploadPath" size="50" value="<c:out value='${systemConfig.attachUploadPath}'/>"></label></p>
    <p><label>附件访问路径 <input name="attachViewPath" size="50" value="<c:out value='${systemConfig.attachViewPath}'/>"></label></p>
    <p><label>外部虚拟目录 <input name="externalVirtualDirectory" size="50" value="<c:out value='${systemConfig.externalVirtualDirectory}'/>"></label></p>
    <p><label><input type="checkbox" name="enableCustomAttachViewScript" value="true" data-off="false" ${systemConfig.enableCustomAttachViewScript ? 'checked' : ''}> 启用自定义附件查看脚本</label></p>
    <p><label>自定义附件查看脚本 <input name="customAttachViewScript" size="50" value="<c:out value='${systemConfig.customAttachViewScript}'/>"></label></p>
    <p><label>Office插件 <input name="officePlugin" size="50" value="<c:out value='${systemConfig.officePlugin}'/>"></label></p>
    <p><label>XDoc地址 <input name="xdocUrl" size="50" value="<c:out value='${systemConfig.xdocUrl}'/>"></label></p>
    <p><label>kkFileView地址 <input name="kkFileViewUrl" size="50" value="<c:out value='${systemConfig.kkFileViewUrl}'/>"></label></p>
    <p><label>PDF插件 <input name="pdfPlugin" size="50" value="<c:out value='${systemConfig.pdfPlugin}'/>"></label></p>
    <p><label>ImageMagick路径 <input name="imageMagickPath" size="50" value="<c:out value='${systemConfig.imageMagickPath}'/>"></label></p>
    <p><label><input type="checkbox" name="enableNotUseImageMagick" value="true" data-off="false" ${systemConfig.enableNotUseImageMagick ? 'checked' : ''}> 不使用ImageMagick</label></p>
    <p><label>文件特征码 <input name="fileMagicValue" size="50" value="<c:out value='${systemConfig.fileMagicValue}'/>"></label></p>
</fieldset>
<fieldset><legend>水印</legend>
    <p><label><input type="checkbox" name="enableWatermark" value="true" data-off="false" ${systemConfig.enableWatermark ? 'checked' : ''}> 启用水印</label></p>
    <p><label><input type="checkbox" name="enablePrintWithWatermark" value="true" data-off="false" ${systemConfig.enablePrintWithWatermark ? 'checked' : ''}> 打印带水印</label></p>
    <p><label>水印文字 <input name="watermarkText" size="50" value="<c:out value='${systemConfig.watermarkText}'/>"></label></p>
    <p><label>水印文字字典 <input name="watermarkTextDic" size="50" value="<c:out value='${systemConfig.watermarkTextDic}'/>"></label></p>
    <p><label>水印位置 <input name="watermarkPosition" size="50" value="<c:out value='${systemConfig.watermarkPosition}'/>"></label></p>
    <p><label>透明度 <input name="watermarkTransparency" type="number" value="${systemConfig.watermarkTransparency}"></label></p>
    <p><label>字号 <input name="watermarkFontsize" type="number" value="${systemConfig.watermarkFontsize}"></label></p>
    <p><label>角度 <input name="watermarkAngle" type="number" value="${systemConfig.watermarkAngle}"></label></p>
</fieldset>
<fieldset><legend>文档转换与签章</legend>
    <p><label>DCS服务器地址 <input name="kgSurReadDCSServerUrl" size="50" value="<c:out value='${systemConfig.kgSurReadDCSServerUrl}'/>"></label></p>
    <p><label>DCS AppKey <input name="kgSurReadDCSAppKey" size="50" value="<c:out value='${systemConfig.kgSurReadDCSAppKey}'/>"></label></p>
    <p><label>DCS AppSecret <input name="kgSurReadDCSAppSecret" size="50" value="<c:out value='${systemConfig.kgSurReadDCSAppSecret}'/>"></label></p>
    <p><label>PDF签章服务器地址 <input name="kgiSignaturePDFServerUrl" size="50" value="<c:out value='${systemConfig.kgiSignaturePDFServerUrl}'/>"></label></p>
    <p><label>PDF签章证书密码 <input name="kgiSignaturePDFCertPwd" size="50" value="<c:out value='${systemConfig.kgiSignaturePDFCertPwd}'/>"></label></p>
    <p><label>PDF签章证书序列号 <input name="kgiSignaturePDFKeySN" size="50" value="<c:out value='${systemConfig.kgiSignaturePDFKeySN}'/>"></label></p>
    <p><label>PDF签章授权密码 <input name="kgiSignaturePDFPassword" size="50" value="<c:out value='${systemConfig.kgiSignaturePDFPassword}'/>"></label></p>
    <p><label>OFD签章服务器地址 <input name="kgiSignatureOFDServerUrl" size="50" value="<c:out value='${systemConfig.kgiSignatureOFDServerUrl}'/>"></label></p>
    <p><label>OFD签章证书密码 <input name="kgiSignatureOFDCertPwd" size="50" value="<c:out value='${systemConfig.kgiSignatureOFDCertPwd}'/>"></label></p>
    <p><label>OFD签章证书序列号 <input name="kgiSignatureOFDKeySN" size="50" value="<c:out value='${systemConfig.kgiSignatureOFDKeySN}'/>"></label></p>
    <p><label>OFD签章授权密码 <input name="kgiSignatureOFDPassword" size="50" value="<c:out value='${systemConfig.kgiSignatureOFDPassword}'/>"></label></p>
</fieldset>
<fieldset><legend>邮件</legend>
    <p><label>SMTP服务器 <input name="emailSMTPServer" size="50" value="<c:out value='${systemConfig.emailSMTPServer}'/>"></label></p>
    <p><label>SMTP端口 <input name="emailSMTPServerPort" size="50" value="<c:out value='${systemConfig.emailSMTPServerPort}'/>"></label></p>
    <p><label>发件地址 <input name="emailSendAddress" size="50" value="<c:out value='${systemConfig.emailSendAddress}'/>"></label></p>
    <p><label>用户名 <input name="emailUserName" size="50" value="<c:out value='${systemConfig.emailUserName}'/>"></label></p>
    <p><label>密码 <input name="emailPassword" size="50" value="<c:out value='${systemConfig.emailPassword}'/>"></label></p>
</fieldset>
<fieldset><legend>搜索服务器</legend>
    <p><label>地址 <input name="elasticSearchServerHost" size="50" value="<c:out value='${systemConfig.elasticSearchServerHost}'/>"></label></p>
    <p><label>端口 <input name="elasticSearchServerPort" size="50" value="<c:out value='${systemConfig.elasticSearchServerPort}'/>"></label></p>
    <p><label><input type="checkbox" name="elasticSearchRequiresAuthentication" value="true" data-off="false" ${systemConfig.elasticSearchRequiresAuthentication ? 'checked' : ''}> 要求认证</label></p>
    <p><label>用户名 <input name="elasticSearchUserName" size="50" value="<c:out value='${systemConfig.elasticSearchUserName}'/>"></label></p>
    <p><label>密码 <input name="elasticSearchPassword" size="50" value="<c:out value='${systemConfig.elasticSearchPassword}'/>"></label></p>
    <p><label>返回字段 <input name="elasticSearchFetchSource" size="50" value="<c:out value='${systemConfig.elasticSearchFetchSource}'/>"></label></p>
</fieldset>
<fieldset><legend>用户与三员管理</legend>
    <p><label><input type="checkbox" name="enableUserClassification" value="true" data-off="false" ${systemConfig.enableUserClassification ? 'checked' : ''}> 启用用户分类</label></p>
    <p><label><input type="checkbox" name="enableThreeMemberManagement" value="true" data-off="false" ${systemConfig.enableThreeMemberManagement ? 'checked' : ''}> 启用三员管理</label></p>
    <p><label>系统管理员（用户ID，逗号分隔） <input name="systemAdminIds" size="50" value="<c:out value='${systemConfig.systemAdminIds}'/>"></label></p>
    <p><label>系统管理员姓名 <input name="systemAdminNames" size="50" value="<c:out value='${systemConfig.systemAdminNames}'/>"></label></p>
    <p><label>安全管理员（用户ID） <input name="securityAdminIds" size="50" value="<c:out value='${systemConfig.securityAdminIds}'/>"></label></p>
    <p><label>安全管理员姓名 <input name="securityAdminNames" size="50" value="<c:out value='${systemConfig.securityAdminNames}'/>"></label></p>
    <p><label>审计管理员（用户ID） <input name="auditAdminIds" size="50" value="<c:out value='${systemConfig.auditAdminIds}'/>"></label></p>
    <p><label>审计管理员姓名 <input name="auditAdminNames" size="50" value="<c:out value='${systemConfig.auditAdminNames}'/>"></label></p>
</fieldset>
<fieldset><legend>计划任务</legend>
    <p><label>运行计划任务的服务器IP <input name="runTaskIps" size="50" value="<c:out value='${systemConfig.runTaskIps}'/>"></label></p>
</fieldset>
<p><button type="submit">保存</button></p>
</form>
<p id="message"></p>
<script>
function upload(url, input) {
    var fd = new FormData();
    fd.append('file', input.files[0]);
    return fetch(wcp.ctx + url, {method: 'POST', body: fd, headers: {'X-Requested-With': 'XMLHttpRequest'}}).then(function (r) { return r.json(); });
}
function uploadLogo(name) {
    upload('/config/setting/uploadLogo', document.getElementById(name + 'File')).then(function (d) {
        if (wcp.show(d, '已上传').success) { document.getElementById(name).value = d.result.fileName; }
    });
}
document.getElementById('licenseForm').addEventListener('submit', function (e) {
    e.preventDefault();
    upload('/config/setting/uploadLicenseFile', this.file).then(function (d) {
        document.getElementById('licenseMessage').textContent = d.success ? '授权文件已更新' : d.error.message;
    });
});
document.getElementById('configForm').addEventListener('submit', function (e) {
    e.preventDefault();
    wcp.postJson('/config/setting/saveSystemConfig', wcp.values(this)).then(function (d) { wcp.show(d, '已保存'); });
});
</script>
</body>
</html>
