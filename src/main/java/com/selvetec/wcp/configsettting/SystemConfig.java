/*
 * Holds the platform-wide settings as one JAXB-mapped bean that round-trips to XML through its
 * annotated setters. The settings cover branding, login and password rules, attachment storage and
 * viewers, watermark, mail, search server, signature servers and administrator assignments. A
 * nested holder class builds one shared instance on first use: it asks the Spring bean
 * "customConfigUtil" for a stored object, falls back to a default-filled one and saves that, then
 * patches a missing watermark angle. Callers read it through getInstance, which checks the license
 * on every call, and persist in-memory edits with saveSystemConfig, which hands that same object
 * back to the storage bean. createSystemConfig is separate: it writes a fresh default object to a
 * given file and never touches the shared instance.
 */
package com.selvetec.wcp.configsettting;

import com.selvetec.wcp.common.CustomConfigUtil;
import com.selvetec.wcp.common.JaxbUtil;
import com.selvetec.wcp.common.LicenseUtil;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.web.common.LicenseException;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement
public class SystemConfig {
    private static final Logger logger = LoggerFactory.getLogger(SystemConfig.class);

    /**
     * These initializers are the values a newly built config carries, both in the createInstance
     * fallback and in createSystemConfig, until XML or a setter replaces them.
     */
    private String platformName = "Acme智能Web配置平台";
    private String platformTitle = "Acme智能Web配置平台";
    private String platformUrl = "";
    private String platformCopyRight = "Copyright@Acme Example Ltd";
    private String loginLogoUrl = "static/styles/images/logo-login3.png";
    private String headLogoUrl = "static/styles/images/logo.png";

    private String systemTheme = "v1";
    private String systemThemeIndex = "index";
    /**
     * Primitive booleans such as this one default to false and can never be null, unlike the
     * Boolean wrapper fields further down.
     */
    private boolean menuItemClickRefreshExistTab;
    private String desktopPanelBackgroundColor = "";
    private boolean hideFirstMenuIcon;

    /**
     * Boolean wrapper switches start at false here but become null if a setter is handed null, so
     * callers that unbox them should allow for a null value.
     */
    private Boolean enableLoginVerificationCode = false;
    private String verificationCodeType = "4Bit";
    private Boolean enableLoginIpVerification = false;
    /**
     * Stored with a leading slash whenever it goes through setLoginControllerUrl, including values
     * loaded from XML.
     */
    private String loginControllerUrl = "/account";
    private String loginViewName = "";
    private Boolean enablePreventDuplicateLogin = false;

    private Boolean enablePasswordStrength = false;    //密码强度校验
    /**
     * The numeric limits in this group are plain ints whose setters do no range check, so zero or
     * negative values are stored exactly as given.
     */
    private int passwordMinLength = 6;                  //密码最小长度
    private String passwordCombination = "0";          //密码组合类型
    private Boolean enablePasswordExpired = false;  //密码过期
    private int passwordExpiredDays = 0;            //密码过期天数
    private int passwordExpiredDueDays = 3;         //密码到期提前进行提示天数
    private Boolean enablePasswordMistake = false;// 启用密码错误检测功能
    private int allowPasswordMistakeTimes = 5;// 允许密码错误的次数
    private Boolean enableForceModifyPassword = false;// 启用强制密码修改
    private int lockLoginTime = 15;                         // 锁定登录时间

    private Boolean enableScreenSaver = false;// 启用屏保
    private int screenSaverWaitTime = 10;//屏保等待时间

    /**
     * Unlike the other Boolean switches this one has no initializer, so it stays null until XML or
     * a setter supplies a value.
     */
    private Boolean showOnlineUserCount;

    /**
     * Read through getEncryptionAlgorithm, which puts "MD5" back if this has been set to null or
     * an empty string.
     */
    private String encryptionAlgorithm = "MD5";// 加密算法

    private String paginationPosition = "bottom";
    /**
     * The default size 10 is also the first entry of pageSizeList, which is kept as a single
     * comma-separated string and is not parsed anywhere in this class.
     */
    private int defaultPageSize = 10;
    private String pageSizeList = "10,20,50";
    private String attachStorageRule = "";
    /**
     * Windows-style path ending in a backslash; getAttachUploadTempPath builds its temp folder
     * beneath it using backslash separators.
     */
    private String attachUploadPath = "D:\\RecordFile\\";
    private String attachViewPath = "/ViewFile/";
    private String externalVirtualDirectory = "";
    private Boolean enableCustomAttachViewScript = false;
    private String customAttachViewScript = "";
    /**
     * The viewer and plugin settings in this group have no initializer and are null until
     * configured.
     */
    private String officePlugin;
    private String xdocUrl;
    private String kkFileViewUrl;
    private String pdfPlugin;

    private Boolean enableWatermark = false;
    private Boolean enablePrintWithWatermark = false;
    private String watermarkText = "Globex Example Ltd";
    private String watermarkTextDic;
    /**
     * Transparency and font size are taken as given; no setter here clamps them, so any int
     * reaches the code that reads them.
     */
    private int watermarkTransparency = 30;
    private int watermarkFontsize = 60;
    private String watermarkPosition = "";
    /**
     * Boxed so it can hold null; createInstance resets a null angle to -45, the same value as this
     * initializer.
     */
    private Integer watermarkAngle = -45;

    private String imageMagickPath;

    /**
     * Primitive flag, false by default, exposed through isEnableNotUseImageMagick rather than a
     * get-prefixed getter.
     */
    private boolean enableNotUseImageMagick;
    //空间分布情况
    private List<Map<String,Object>> spaceInfoList;

    //DCS服务器地址
    private String kgSurReadDCSServerUrl = "";
    //DCS服务器认证信息: AppKey
    private String kgSurReadDCSAppKey = "";
    //DCS服务器认证信息: AppSecret
    private String kgSurReadDCSAppSecret = "";

    //PDF签章服务器地址
    private String kgiSignaturePDFServerUrl = "";
    //PDF签章服务器认证信息: 证书密码
    private String kgiSignaturePDFCertPwd = "";
    //PDF签章服务器认证信息: 证书序列号
    private String kgiSignaturePDFKeySN = "";
    //PDF签章服务器认证信息: 授权密码
    private String kgiSignaturePDFPassword = "";

    //OFD签章服务器地址
    private String kgiSignatureOFDServerUrl = "";
    //OFD签章服务器认证信息: 证书密码
    private String kgiSignatureOFDCertPwd = "";
    //OFD签章服务器认证信息: 证书序列号
    private String kgiSignatureOFDKeySN = "";
    //OFD签章服务器认证信息: 授权密码
    private String kgiSignatureOFDPassword = "";

    //文件特征码
    private String fileMagicValue = "";

    //邮件发送设置
    private String emailSMTPServer;
    /**
     * Mail settings have no initializers, so each is null until configured; the port is kept as
     * text and not checked here.
     */
    private String emailSMTPServerPort;
    private String emailSendAddress;
    private String emailUserName;
    private String emailPassword;

    //搜索服务器设置项
    private String elasticSearchServerHost = "127.0.0.1";
    private String elasticSearchServerPort = "9200";
    private Boolean elasticSearchRequiresAuthentication = false;// 是否要求认证
    private String elasticSearchUserName = "";
    private String elasticSearchPassword = "";
    private String elasticSearchFetchSource;
    // 启用用户分类
    private Boolean enableUserClassification = false;
    // 启用三员管理
    private Boolean enableThreeMemberManagement = false;

    /**
     * Each administrator role keeps its ids and its names as two separate plain strings; nothing
     * in this class keeps the pair in step, so code that writes one should write the other.
     */
    private String systemAdminIds = "";
    private String systemAdminNames = "";
    private String securityAdminIds = "";
    private String securityAdminNames = "";
    private String auditAdminIds = "";
    private String auditAdminNames = "";

    //运行定时任务的IP列表
    private String runTaskIps = "";


    public String getRunTaskIps() {
        return runTaskIps;
    }

    @XmlElement
    public void setRunTaskIps(String runTaskIps) {
        this.runTaskIps = runTaskIps;
    }

    public String getPlatformName() {
        return platformName;
    }

    @XmlElement
    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    @XmlElement
    public void setPlatformTitle(String platformTitle) {
        this.platformTitle = platformTitle;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }

    @XmlElement
    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    public String getPlatformCopyRight() {
        return platformCopyRight;
    }

    @XmlElement
    public void setPlatformCopyRight(String platformCopyRight) {
        this.platformCopyRight = platformCopyRight;
    }

    public String getAttachUploadPath() {
        return attachUploadPath;
    }

    /**
     * Derives the temp-upload folder from attachUploadPath on every call, without storing it: the
     * default "D:\RecordFile\" gives "D:\RecordFile\temp\", and "E:\files" gives "E:\files\temp\".
     * A null attachUploadPath throws NullPointerException here.
     */
    public String getAttachUploadTempPath(){
        String tempPath = attachUploadPath;
        // Adding the separator only when it is missing avoids a doubled backslash for paths that
        // already end in one.
        if( ! tempPath.endsWith("\\")) tempPath += "\\";
        tempPath += "temp\\";
        return tempPath;
    }

    @XmlElement
    public void setAttachUploadPath(String attachUploadPath) {
        this.attachUploadPath = attachUploadPath;
    }

    public String getAttachViewPath() {
        return attachViewPath;
    }

    @XmlElement
    public void setAttachViewPath(String attachViewPath) {
        this.attachViewPath = attachViewPath;
    }

    public String getExternalVirtualDirectory() {
        return externalVirtualDirectory;
    }

    public void setExternalVirtualDirectory(String externalVirtualDirectory) {
        this.externalVirtualDirectory = externalVirtualDirectory;
    }

    public String getLoginLogoUrl() {
        return loginLogoUrl;
    }

    @XmlElement
    public void setLoginLogoUrl(String loginLogoUrl) {
        this.loginLogoUrl = loginLogoUrl;
    }

    public String getHeadLogoUrl() {
        return headLogoUrl;
    }

    @XmlElement
    public void setHeadLogoUrl(String headLogoUrl) {
        this.headLogoUrl = headLogoUrl;
    }

    public String getSystemTheme() {
        return systemTheme;
    }

    @XmlElement
    public void setSystemTheme(String systemTheme) {
        this.systemTheme = systemTheme;
    }

    public String getSystemThemeIndex() {
        return systemThemeIndex;
    }

    @XmlElement
    public void setSystemThemeIndex(String systemThemeIndex) {
        this.systemThemeIndex = systemThemeIndex;
    }

    public boolean getMenuItemClickRefreshExistTab() {
        return menuItemClickRefreshExistTab;
    }

    @XmlElement
    public void setMenuItemClickRefreshExistTab(boolean menuItemClickRefreshExistTab) {
        this.menuItemClickRefreshExistTab = menuItemClickRefreshExistTab;
    }

    public String getDesktopPanelBackgroundColor() {
        return desktopPanelBackgroundColor;
    }

    @XmlElement
    public void setDesktopPanelBackgroundColor(String desktopPanelBackgroundColor) {
        this.desktopPanelBackgroundColor = desktopPanelBackgroundColor;
    }

    public boolean getHideFirstMenuIcon() {
        return hideFirstMenuIcon;
    }

    @XmlElement
    public void setHideFirstMenuIcon(boolean hideFirstMenuIcon) {
        this.hideFirstMenuIcon = hideFirstMenuIcon;
    }

    public Boolean getEnableLoginVerificationCode() {
        return enableLoginVerificationCode;
    }

    @XmlElement
    public void setEnableLoginVerificationCode(Boolean enableLoginVerificationCode) {
        this.enableLoginVerificationCode = enableLoginVerificationCode;
    }

    public String getVerificationCodeType() {
        return verificationCodeType;
    }

    @XmlElement
    public void setVerificationCodeType(String verificationCodeType) {
        this.verificationCodeType = verificationCodeType;
    }

    public Boolean getEnableLoginIpVerification() {
        return enableLoginIpVerification;
    }

    @XmlElement
    public void setEnableLoginIpVerification(Boolean enableLoginIpVerification) {
        this.enableLoginIpVerification = enableLoginIpVerification;
    }

    public String getLoginControllerUrl() {
        return loginControllerUrl;
    }

    /**
     * Normalizes the path so it starts with "/": "account" becomes "/account", "/account" is kept,
     * and "" becomes "/". A null argument throws NullPointerException before anything is stored.
     * JAXB calls this setter on load, so values read from XML are normalized too.
     */
    @XmlElement
    public void setLoginControllerUrl(String loginControllerUrl) {
        if( ! loginControllerUrl.startsWith("/")) {
            loginControllerUrl = "/" + loginControllerUrl;
        }
        this.loginControllerUrl = loginControllerUrl;
    }

    public Boolean getEnablePreventDuplicateLogin() {
        return enablePreventDuplicateLogin;
    }

    @XmlElement
    public void setEnablePreventDuplicateLogin(Boolean enablePreventDuplicateLogin) {
        this.enablePreventDuplicateLogin = enablePreventDuplicateLogin;
    }

    public String getPaginationPosition() {
        return paginationPosition;
    }

    @XmlElement
    public void setPaginationPosition(String paginationPosition) {
        this.paginationPosition = paginationPosition;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }

    @XmlElement
    public void setDefaultPageSize(int defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

    public String getPageSizeList() {
        return pageSizeList;
    }

    @XmlElement
    public void setPageSizeList(String pageSizeList) {
        this.pageSizeList = pageSizeList;
    }

    public String getAttachStorageRule() {
        return attachStorageRule;
    }

    @XmlElement
    public void setAttachStorageRule(String attachStorageRule) {
        this.attachStorageRule = attachStorageRule;
    }

    public Boolean getEnableCustomAttachViewScript() {
        return enableCustomAttachViewScript;
    }

    @XmlElement
    public void setEnableCustomAttachViewScript(Boolean enableCustomAttachViewScript) {
        this.enableCustomAttachViewScript = enableCustomAttachViewScript;
    }

    public String getOfficePlugin() {
        return officePlugin;
    }

    @XmlElement
    public void setOfficePlugin(String officePlugin) {
        this.officePlugin = officePlugin;
    }

    public String getXdocUrl() {
        return xdocUrl;
    }

    @XmlElement
    public void setXdocUrl(String xdocUrl) {
        this.xdocUrl = xdocUrl;
    }

    public String getKkFileViewUrl() {
        return kkFileViewUrl;
    }

    @XmlElement
    public void setKkFileViewUrl(String kkFileViewUrl) {
        this.kkFileViewUrl = kkFileViewUrl;
    }

    public String getPdfPlugin() {
        return pdfPlugin;
    }

    @XmlElement
    public void setPdfPlugin(String pdfPlugin) {
        this.pdfPlugin = pdfPlugin;
    }

    public String getCustomAttachViewScript() {
        return customAttachViewScript;
    }

    @XmlElement
    public void setCustomAttachViewScript(String customAttachViewScript) {
        this.customAttachViewScript = customAttachViewScript;
    }

    public String getEmailSMTPServer() {
        return emailSMTPServer;
    }

    @XmlElement
    public void setEmailSMTPServer(String emailSMTPServer) {
        this.emailSMTPServer = emailSMTPServer;
    }

    public String getEmailSMTPServerPort() {
        return emailSMTPServerPort;
    }

    @XmlElement
    public void setEmailSMTPServerPort(String emailSMTPServerPort) {
        this.emailSMTPServerPort = emailSMTPServerPort;
    }

    public String getEmailSendAddress() {
        return emailSendAddress;
    }

    @XmlElement
    public void setEmailSendAddress(String emailSendAddress) {
        this.emailSendAddress = emailSendAddress;
    }

    public String getEmailUserName() {
        return emailUserName;
    }

    @XmlElement
    public void setEmailUserName(String emailUserName) {
        this.emailUserName = emailUserName;
    }

    public String getEmailPassword() {
        return emailPassword;
    }

    @XmlElement
    public void setEmailPassword(String emailPassword) {
        this.emailPassword = emailPassword;
    }

    public String getElasticSearchServerHost() {
        return elasticSearchServerHost;
    }

    @XmlElement
    public void setElasticSearchServerHost(String elasticSearchServerHost) {
        this.elasticSearchServerHost = elasticSearchServerHost;
    }

    public String getElasticSearchServerPort() {
        return elasticSearchServerPort;
    }

    @XmlElement
    public void setElasticSearchServerPort(String elasticSearchServerPort) {
        this.elasticSearchServerPort = elasticSearchServerPort;
    }

    public Boolean getElasticSearchRequiresAuthentication() {
        return elasticSearchRequiresAuthentication;
    }

    @XmlElement
    public void setElasticSearchRequiresAuthentication(Boolean elasticSearchRequiresAuthentication) {
        this.elasticSearchRequiresAuthentication = elasticSearchRequiresAuthentication;
    }

    public String getElasticSearchUserName() {
        return elasticSearchUserName;
    }

    @XmlElement
    public void setElasticSearchUserName(String elasticSearchUserName) {
        this.elasticSearchUserName = elasticSearchUserName;
    }

    public String getElasticSearchPassword() {
        return elasticSearchPassword;
    }

    @XmlElement
    public void setElasticSearchPassword(String elasticSearchPassword) {
        this.elasticSearchPassword = elasticSearchPassword;
    }

    public String getElasticSearchFetchSource() {
        return elasticSearchFetchSource;
    }

    public void setElasticSearchFetchSource(String elasticSearchFetchSource) {
        this.elasticSearchFetchSource = elasticSearchFetchSource;
    }

    public Boolean getEnableWatermark() {
        return enableWatermark;
    }

    @XmlElement
    public void setEnableWatermark(Boolean enableWatermark) {
        this.enableWatermark = enableWatermark;
    }

    public Boolean getEnablePrintWithWatermark() {
        return enablePrintWithWatermark;
    }

    @XmlElement
    public void setEnablePrintWithWatermark(Boolean enablePrintWithWatermark) {
        this.enablePrintWithWatermark = enablePrintWithWatermark;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    @XmlElement
    public void setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
    }

    public int getWatermarkTransparency() {
        return watermarkTransparency;
    }

    @XmlElement
    public void setWatermarkTransparency(int watermarkTransparency) {
        this.watermarkTransparency = watermarkTransparency;
    }

    public int getWatermarkFontsize() {
        return watermarkFontsize;
    }

    @XmlElement
    public void setWatermarkFontsize(int watermarkFontsize) {
        this.watermarkFontsize = watermarkFontsize;
    }

    public String getWatermarkPosition() {
        return watermarkPosition;
    }

    public void setWatermarkPosition(String watermarkPosition) {
        this.watermarkPosition = watermarkPosition;
    }

    public String getWatermarkTextDic() {
        return watermarkTextDic;
    }

    public void setWatermarkTextDic(String watermarkTextDic) {
        this.watermarkTextDic = watermarkTextDic;
    }

    public Integer getWatermarkAngle() {
        return watermarkAngle;
    }

    @XmlElement
    public void setWatermarkAngle(int watermarkAngle) {
        this.watermarkAngle = watermarkAngle;
    }

    public String getImageMagickPath() {
        return imageMagickPath;
    }

    @XmlElement
    public void setImageMagickPath(String imageMagickPath) {
        this.imageMagickPath = imageMagickPath;
    }

    public Boolean getEnablePasswordStrength() {
        return enablePasswordStrength;
    }

    @XmlElement
    public void setEnablePasswordStrength(Boolean enablePasswordStrength) {
        this.enablePasswordStrength = enablePasswordStrength;
    }

    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    @XmlElement
    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public String getPasswordCombination() {
        return passwordCombination;
    }

    @XmlElement
    public void setPasswordCombination(String passwordCombination) {
        this.passwordCombination = passwordCombination;
    }

    public Boolean getEnablePasswordExpired() {
        return enablePasswordExpired;
    }

    @XmlElement
    public void setEnablePasswordExpired(Boolean enablePasswordExpired) {
        this.enablePasswordExpired = enablePasswordExpired;
    }

    public int getPasswordExpiredDays() {
        return passwordExpiredDays;
    }

    @XmlElement
    public void setPasswordExpiredDays(int passwordExpiredDays) {
        this.passwordExpiredDays = passwordExpiredDays;
    }

    public int getPasswordExpiredDueDays() {
        return passwordExpiredDueDays;
    }

    @XmlElement
    public void setPasswordExpiredDueDays(int passwordExpiredDueDays) {
        this.passwordExpiredDueDays = passwordExpiredDueDays;
    }

    public Boolean getEnablePasswordMistake() {
        return enablePasswordMistake;
    }

    @XmlElement
    public void setEnablePasswordMistake(Boolean enablePasswordMistake) {
        this.enablePasswordMistake = enablePasswordMistake;
    }

    public int getAllowPasswordMistakeTimes() {
        return allowPasswordMistakeTimes;
    }

    @XmlElement
    public void setAllowPasswordMistakeTimes(int allowPasswordMistakeTimes) {
        this.allowPasswordMistakeTimes = allowPasswordMistakeTimes;
    }

    public int getLockLoginTime() {
        return lockLoginTime;
    }

    @XmlElement
    public void setLockLoginTime(int lockLoginTime) {
        this.lockLoginTime = lockLoginTime;
    }

    public Boolean getEnableScreenSaver() {
        return enableScreenSaver;
    }

    @XmlElement
    public void setEnableScreenSaver(Boolean enableScreenSaver) {
        this.enableScreenSaver = enableScreenSaver;
    }

    public int getScreenSaverWaitTime() {
        return screenSaverWaitTime;
    }

    @XmlElement
    public void setScreenSaverWaitTime(int screenSaverWaitTime) {
        this.screenSaverWaitTime = screenSaverWaitTime;
    }

    public List<Map<String, Object>> getSpaceInfoList() {
        return spaceInfoList;
    }

    @XmlTransient
    public void setSpaceInfoList(List<Map<String, Object>> spaceInfoList) {
        this.spaceInfoList = spaceInfoList;
    }

    public Boolean getEnableForceModifyPassword() {
        return enableForceModifyPassword;
    }

    @XmlElement
    public void setEnableForceModifyPassword(Boolean enableForceModifyPassword) {
        this.enableForceModifyPassword = enableForceModifyPassword;
    }

    public Boolean getEnableUserClassification() {
        return enableUserClassification;
    }

    @XmlElement
    public void setEnableUserClassification(Boolean enableUserClassification) {
        this.enableUserClassification = enableUserClassification;
    }

    public Boolean getEnableThreeMemberManagement() {
        return enableThreeMemberManagement;
    }

    @XmlElement
    public void setEnableThreeMemberManagement(Boolean enableThreeMemberManagement) {
        this.enableThreeMemberManagement = enableThreeMemberManagement;
    }

    public String getSystemAdminIds() {
        return systemAdminIds;
    }

    @XmlElement
    public void setSystemAdminIds(String systemAdminIds) {
        this.systemAdminIds = systemAdminIds;
    }

    public String getSystemAdminNames() {
        return systemAdminNames;
    }

    @XmlElement
    public void setSystemAdminNames(String systemAdminNames) {
        this.systemAdminNames = systemAdminNames;
    }

    public String getSecurityAdminIds() {
        return securityAdminIds;
    }

    @XmlElement
    public void setSecurityAdminIds(String securityAdminIds) {
        this.securityAdminIds = securityAdminIds;
    }

    public String getSecurityAdminNames() {
        return securityAdminNames;
    }

    @XmlElement
    public void setSecurityAdminNames(String securityAdminNames) {
        this.securityAdminNames = securityAdminNames;
    }

    public String getAuditAdminIds() {
        return auditAdminIds;
    }

    @XmlElement
    public void setAuditAdminIds(String auditAdminIds) {
        this.auditAdminIds = auditAdminIds;
    }

    public String getAuditAdminNames() {
        return auditAdminNames;
    }

    @XmlElement
    public void setAuditAdminNames(String auditAdminNames) {
        this.auditAdminNames = auditAdminNames;
    }

    public String getKgSurReadDCSServerUrl() {
        return kgSurReadDCSServerUrl;
    }

    @XmlElement
    public void setKgSurReadDCSServerUrl(String kgSurReadDCSServerUrl) {
        this.kgSurReadDCSServerUrl = kgSurReadDCSServerUrl;
    }

    public String getKgSurReadDCSAppKey() {
        return kgSurReadDCSAppKey;
    }

    @XmlElement
    public void setKgSurReadDCSAppKey(String kgSurReadDCSAppKey) {
        this.kgSurReadDCSAppKey = kgSurReadDCSAppKey;
    }

    public String getKgSurReadDCSAppSecret() {
        return kgSurReadDCSAppSecret;
    }

    @XmlElement
    public void setKgSurReadDCSAppSecret(String kgSurReadDCSAppSecret) {
        this.kgSurReadDCSAppSecret = kgSurReadDCSAppSecret;
    }

    public String getKgiSignaturePDFServerUrl() {
        return kgiSignaturePDFServerUrl;
    }

    @XmlElement
    public void setKgiSignaturePDFServerUrl(String kgiSignaturePDFServerUrl) {
        this.kgiSignaturePDFServerUrl = kgiSignaturePDFServerUrl;
    }

    public String getKgiSignaturePDFCertPwd() {
        return kgiSignaturePDFCertPwd;
    }

    @XmlElement
    public void setKgiSignaturePDFCertPwd(String kgiSignaturePDFCertPwd) {
        this.kgiSignaturePDFCertPwd = kgiSignaturePDFCertPwd;
    }

    public String getKgiSignaturePDFKeySN() {
        return kgiSignaturePDFKeySN;
    }

    @XmlElement
    public void setKgiSignaturePDFKeySN(String kgiSignaturePDFKeySN) {
        this.kgiSignaturePDFKeySN = kgiSignaturePDFKeySN;
    }

    public String getKgiSignaturePDFPassword() {
        return kgiSignaturePDFPassword;
    }

    @XmlElement
    public void setKgiSignaturePDFPassword(String kgiSignaturePDFPassword) {
        this.kgiSignaturePDFPassword = kgiSignaturePDFPassword;
    }

    public String getKgiSignatureOFDServerUrl() {
        return kgiSignatureOFDServerUrl;
    }

    @XmlElement
    public void setKgiSignatureOFDServerUrl(String kgiSignatureOFDServerUrl) {
        this.kgiSignatureOFDServerUrl = kgiSignatureOFDServerUrl;
    }

    public String getKgiSignatureOFDCertPwd() {
        return kgiSignatureOFDCertPwd;
    }

    @XmlElement
    public void setKgiSignatureOFDCertPwd(String kgiSignatureOFDCertPwd) {
        this.kgiSignatureOFDCertPwd = kgiSignatureOFDCertPwd;
    }

    public String getKgiSignatureOFDKeySN() {
        return kgiSignatureOFDKeySN;
    }

    @XmlElement
    public void setKgiSignatureOFDKeySN(String kgiSignatureOFDKeySN) {
        this.kgiSignatureOFDKeySN = kgiSignatureOFDKeySN;
    }

    public String getKgiSignatureOFDPassword() {
        return kgiSignatureOFDPassword;
    }

    @XmlElement
    public void setKgiSignatureOFDPassword(String kgiSignatureOFDPassword) {
        this.kgiSignatureOFDPassword = kgiSignatureOFDPassword;
    }

    public String getFileMagicValue() {
        return fileMagicValue;
    }

    @XmlElement
    public void setFileMagicValue(String fileMagicValue) {
        this.fileMagicValue = fileMagicValue;
    }

    public boolean isEnableNotUseImageMagick() {
        return enableNotUseImageMagick;
    }

    @XmlElement
    public void setEnableNotUseImageMagick(boolean enableNotUseImageMagick) {
        this.enableNotUseImageMagick = enableNotUseImageMagick;
    }

    public Boolean getShowOnlineUserCount() {
        return showOnlineUserCount;
    }

    @XmlElement
    public void setShowOnlineUserCount(Boolean showOnlineUserCount) {
        this.showOnlineUserCount = showOnlineUserCount;
    }

    /**
     * Repairs an empty algorithm name on read: null or "" is replaced by "MD5" and written back to
     * the field. A plain read therefore changes the object, and a later saveSystemConfig stores
     * "MD5". The setter accepts any value unchecked, including null.
     */
    public String getEncryptionAlgorithm() {
        if( encryptionAlgorithm == null || encryptionAlgorithm.equals("")) {
            encryptionAlgorithm = "MD5";
        }
        return encryptionAlgorithm;
    }

    @XmlElement
    public void setEncryptionAlgorithm(String encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /**
     * Holder-class idiom: JVM class initialization runs createInstance once, the first time
     * instance is read from getInstance or saveSystemConfig, and publishes it to all threads
     * without locking. If creation throws, the holder fails to initialize and every later access
     * fails as well, so the Spring context must be ready before first use.
     */
    private static class SingletonClassInstance {
        private static final SystemConfig instance = createInstance();

        private static SystemConfig createInstance() {
            // Looks up the storage bean by name in the Spring context; the cast requires the bean
            // registered as "customConfigUtil" to be a CustomConfigUtil.
            final CustomConfigUtil customConfigUtil = (CustomConfigUtil)SpringContextUtil.getBean("customConfigUtil");
            SystemConfig config = customConfigUtil.getConfigObj(SystemConfig.class);
            // When nothing is stored yet, a default-filled object is created and saved right away,
            // so the next start loads it instead of creating another.
            if( config == null ) {
                config = new SystemConfig();
                customConfigUtil.setConfigObj(config);
            }
            // Runs after any save above, so resetting a null angle to -45 changes only the
            // in-memory object; it reaches storage on the next saveSystemConfig.
            if (config.getWatermarkAngle() == null) {
                config.setWatermarkAngle(-45);
            }

            return config;
        }
    }

    /**
     * Verifies the license on every call, before the holder is touched, so a license failure
     * raises LicenseException without creating or returning the config. On success every caller
     * gets the same mutable object, so a setter call is immediately visible to all other users of
     * it.
     */
    public static SystemConfig getInstance() throws LicenseException{

        LicenseUtil.verifyLicense();

        return SingletonClassInstance.instance;
    }

    /**
     * Writes a new default-filled config as XML to the given file and returns that object. It is
     * not the shared instance and is not passed to the storage bean, so later edits to the
     * returned object affect neither.
     */
    public static SystemConfig createSystemConfig(File file){
        SystemConfig config = new SystemConfig();
        JaxbUtil.convertToXml(SystemConfig.class, config, file);
        return config;
    }

    /**
     * Persists the shared object's current state by handing it to the storage bean. It skips the
     * license check, and if the holder has not been touched yet, this call first runs
     * createInstance, which loads or creates the stored config before it is saved back.
     */
    public static void saveSystemConfig(){
        final CustomConfigUtil customConfigUtil = ((CustomConfigUtil)SpringContextUtil.getBean("customConfigUtil"));
        customConfigUtil.setConfigObj(SingletonClassInstance.instance);
    }

    public String getLoginViewName() {
        return loginViewName;
    }

    @XmlElement
    public void setLoginViewName(String loginViewName) {
        this.loginViewName = loginViewName;
    }
}
