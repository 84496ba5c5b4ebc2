/*
 * Serves the admin pages for the platform-wide settings held in the shared SystemConfig instance,
 * and the actions that wipe stored data. systemConfig collects per-mount disk usage through OSHI
 * and license details for the settings view. The two upload handlers write a logo or a license
 * file to disk. saveSystemConfig copies the submitted settings onto the singleton and then
 * persists it. When the three-administrator mode is switched on, it calls Add3YRole to create or
 * refresh three fixed roles and then rebinds the chosen users to them, while initCnfData and
 * initSysData build semicolon-joined SQL text, split it and run it as one JdbcTemplate batch.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.LicenseUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.data.entity.management.PermissionSetting;
import com.selvetec.wcp.data.entity.management.Role;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.InitSysDataVO;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.management.AttachService;
import com.selvetec.wcp.service.management.PermissionSettingService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

import oshi.SystemInfo;
import oshi.software.os.FileSystem;
import oshi.software.os.OSFileStore;
import oshi.software.os.OperatingSystem;

/**
 * Spring MVC controller mapped under /config/setting. systemConfig, uploadLogo, saveSystemConfig,
 * initCnfData and initSysData require the SYS_CONFIG.CONFIG_SETTING Shiro permission. The JSON
 * handlers answer with an AjaxResponse that carries either a payload or an ErrorInfo.
 */
@Controller
@RequestMapping("/config/setting")
public class SettingController {
	/**
	 * Supplies the Table rows whose module_id is in the list given to initCnfData.
	 */
	@Autowired
	private TableService tableService;
	/**
	 * Runs the split SQL statements of initCnfData and initSysData as one batch.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	/**
	 * Removes the Attach rows tied to the tables that initCnfData truncates.
	 */
	@Autowired
	public AttachService  attachService;
	/**
	 * Looks up the three fixed roles by name and saves the ones Add3YRole has to create.
	 */
	@Autowired
	public RoleService roleService;
	/**
	 * Rebinds users to the fixed roles in saveSystemConfig when their id lists change.
	 */
	@Autowired
	public RoleUserService roleUserService;
	/**
	 * Clears and refills the permission rows of each fixed role in Add3YRole.
	 */
	@Autowired
	public PermissionSettingService permissionSettingService;
	/**
	 * Records failures that the handlers catch rather than throw, such as an undeletable license
	 * file or a failed SQL batch.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SettingController.class);
    /**
     * Builds the settings view. On every request the shared SystemConfig instance gets a fresh
     * per-mount disk list, and then it and the license info are added to the model.
     */
    @RequestMapping("/systemConfig")
    @RequiresPermissions("SYS_CONFIG.CONFIG_SETTING")
    public ModelAndView systemConfig() throws Exception {
      ModelAndView mav = new ModelAndView("config/setting/systemConfig");
      SystemConfig config = SystemConfig.getInstance();
      
      List<Map<String, Object>> spaceInfoList = new ArrayList<Map<String, Object>>();
      SystemInfo systemInfo = new SystemInfo();
      OperatingSystem operatingSystem = systemInfo.getOperatingSystem();  
      FileSystem fileSystem = operatingSystem.getFileSystem();  
      List<OSFileStore> fileStores = fileSystem.getFileStores();
      for (OSFileStore disk :fileStores)
      {
    	  Map<String, Object> diskInfo = new HashMap<String, Object>();
    	  // Sizes are cut to whole GiB by integer division, so fractions are dropped before used
    	  // space is derived. 536870912000 bytes total gives 500 and 129000000000 usable bytes
    	  // gives 120 (120.14 truncated), so used is 380.
    	  long totalSpace = disk.getTotalSpace()/1024/1024/1024;
    	  long freeSpace = disk.getUsableSpace()/1024/1024/1024;
    	  long usedSpace = totalSpace - freeSpace;
    	  // The used rate is a fraction of the total: with 380 and 500 it is 0.76. A store under 1
    	  // GiB gives a total of 0, and 0/0 in float arithmetic is NaN.
    	  float usedRate = (float)usedSpace / (float)totalSpace; 
    	  // Rounds to a two-decimal percentage by formatting and parsing back, so 0.76 becomes
    	  // "76.00" and then 76.0f.
    	  String format = String.format("%1.2f", usedRate * 100);
    	  Float v = Float.valueOf(format);
    	  diskInfo.put("diskName",disk.getMount());
    	  diskInfo.put("totalSpace",totalSpace);
    	  diskInfo.put("freeSpace",freeSpace);
    	  diskInfo.put("usedSpace",usedSpace);
    	  diskInfo.put("usedRate",v);
    	  spaceInfoList.add(diskInfo);
      }
      // Stored on the singleton so the view reads the disk list through the systemConfig object.
      config.setSpaceInfoList(spaceInfoList);
      mav.addObject("systemConfig", config);
      mav.addObject("licenseInfo",LicenseUtil.getLicenseInfo());
      return mav;
    }
    /**
     * Saves an uploaded logo under the web application's upload/logo folder with a generated file
     * name, and returns its relative URL in the fileName entry of the response map.
     */
    @RequestMapping("/uploadLogo")
    @ResponseBody
    @RequiresPermissions("SYS_CONFIG.CONFIG_SETTING")
    public Object uploadLogo(@RequestParam("file") CommonsMultipartFile file,HttpServletRequest request,
			HttpServletResponse response) throws IOException {
    	String fileName = file.getOriginalFilename();
    	// path is the real folder of upload/logo inside the deployed application; returnUrl is the
    	// matching relative URL prefix.
    	String returnUrl = "upload/logo/";
    	String path = request.getSession().getServletContext().getRealPath("upload/logo");
        // The extension keeps its dot and its case, so logo.PNG gives .PNG, and a name with no dot
        // gives an empty extension.
        String fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length());//取文件扩展名
        // Extensions that start with .jsp after trimming and lowercasing are refused, so both .jsp
        // and .JSPX get an error response.
        if (fileExt.trim().toLowerCase().startsWith(".jsp")) {
            return new AjaxResponse(new ErrorInfo("不允许上传该类型的文件！"), false);
        }
        // The original base name is discarded: IdGenerater supplies the name and the extension is
        // appended.
        fileName = IdGenerater.getId() + fileExt;
        File fileFolder = new File(path);
        // Creates the folder and any missing parents on the first upload.
        if (!fileFolder.exists() && !fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }
        File targetFile = new File(fileFolder, fileName);
        // Any failure while writing is returned as an ErrorInfo with the exception message instead
        // of being thrown.
        try {
            file.transferTo(targetFile);
            String url = returnUrl+fileName;
            Map<String, String> map = new HashMap<>();
			map.put("fileName", url);
			return new AjaxResponse(map);
		} catch (Exception e) {
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	
    }
	//保存系统设置
 
    @RequiresPermissions("SYS_CONFIG.CONFIG_SETTING")
    @RequestMapping(value = "/saveSystemConfig", produces  = "application/json; charset=utf-8", method = {RequestMethod.POST})
	@ResponseBody
	@ConfigLog(moduleName = "系统配置", operateType = OperateType.修改, action = "保存系统配置")
	public Object saveSystemConfig(@RequestBody SystemConfig input) throws XMLStreamException, IOException, LicenseException {
		// Refuses to enable the three-administrator mode unless all three id lists are non-empty.
		// The checks run in order, so only the first missing list is reported, and at that point
		// nothing on the singleton has changed yet.
		if (input.getEnableThreeMemberManagement() == true)
		{
			if (StringUtils.isEmpty(input.getSystemAdminIds()))
			{
				return new AjaxResponse(new ErrorInfo("请选择系统管理员"), false);
			}
			if (StringUtils.isEmpty(input.getSecurityAdminIds()))
			{
				return new AjaxResponse(new ErrorInfo("请选择安全管理员"), false);
			}
			if (StringUtils.isEmpty(input.getAuditAdminIds()))
			{
				return new AjaxResponse(new ErrorInfo("请选择审计管理员"), false);
			}
		}
		// Input fields are copied onto the shared singleton in place, so other requests see the
		// new values before SystemConfig.saveSystemConfig persists them at the end.
		SystemConfig systemConfig = SystemConfig.getInstance();
		
		systemConfig.setPlatformName(input.getPlatformName());
		systemConfig.setPlatformTitle((input.getPlatformTitle()));
		systemConfig.setPlatformUrl((input.getPlatformUrl()));
		systemConfig.setPlatformCopyRight((input.getPlatformCopyRight()));
		systemConfig.setLoginLogoUrl((input.getLoginLogoUrl()));
		systemConfig.setHeadLogoUrl((input.getHeadLogoUrl()));
		systemConfig.setSystemTheme(input.getSystemTheme());
		systemConfig.setSystemThemeIndex(input.getSystemThemeIndex());
		systemConfig.setMenuItemClickRefreshExistTab(input.getMenuItemClickRefreshExistTab());
		systemConfig.setDesktopPanelBackgroundColor(input.getDesktopPanelBackgroundColor());
		systemConfig.setHideFirstMenuIcon(input.getHideFirstMenuIcon());
		
		systemConfig.setEnableLoginVerificationCode(input.getEnableLoginVerificationCode());
		systemConfig.setVerificationCodeType(input.getVerificationCodeType());
		systemConfig.setEnableLoginIpVerification(input.getEnableLoginIpVerification());
		systemConfig.setLoginControllerUrl(input.getLoginControllerUrl());
		systemConfig.setLoginViewName(input.getLoginViewName());
		systemConfig.setEnablePreventDuplicateLogin(input.getEnablePreventDuplicateLogin());
		systemConfig.setEnablePasswordStrength(input.getEnablePasswordStrength());
		systemConfig.setPasswordMinLength(input.getPasswordMinLength());
		systemConfig.setPasswordCombination(input.getPasswordCombination());
		systemConfig.setEnablePasswordExpired(input.getEnablePasswordExpired());
		systemConfig.setPasswordExpiredDays(input.getPasswordExpiredDays());
		systemConfig.setPasswordExpiredDueDays(input.getPasswordExpiredDueDays());
		systemConfig.setEnablePasswordMistake(input.getEnablePasswordMistake());
		systemConfig.setEnableForceModifyPassword(input.getEnableForceModifyPassword());
		// The old lock time is captured before the setter overwrites it; it decides below whether
		// the retry cache needs a new idle timeout.
		int oldLockLoginTime = systemConfig.getLockLoginTime();
		systemConfig.setAllowPasswordMistakeTimes(input.getAllowPasswordMistakeTimes());
		systemConfig.setLockLoginTime(input.getLockLoginTime());

		systemConfig.setEnableScreenSaver(input.getEnableScreenSaver());
		systemConfig.setScreenSaverWaitTime(input.getScreenSaverWaitTime());
		systemConfig.setShowOnlineUserCount(input.getShowOnlineUserCount());
		systemConfig.setEncryptionAlgorithm((input.getEncryptionAlgorithm()));
		systemConfig.setPaginationPosition(input.getPaginationPosition());
		systemConfig.setDefaultPageSize(input.getDefaultPageSize());
		systemConfig.setPageSizeList((input.getPageSizeList()));
		systemConfig.setAttachStorageRule(input.getAttachStorageRule());
		systemConfig.setAttachUploadPath(input.getAttachUploadPath());
		systemConfig.setAttachViewPath(input.getAttachViewPath());
		systemConfig.setExternalVirtualDirectory(input.getExternalVirtualDirectory());
		systemConfig.setEnableCustomAttachViewScript(input.getEnableCustomAttachViewScript());
		systemConfig.setCustomAttachViewScript(input.getCustomAttachViewScript());
		systemConfig.setEnableWatermark(input.getEnableWatermark());
		systemConfig.setEnablePrintWithWatermark(input.getEnablePrintWithWatermark());
		systemConfig.setWatermarkText((input.getWatermarkText()));	
		systemConfig.setWatermarkTextDic((input.getWatermarkTextDic()));
		systemConfig.setWatermarkPosition(input.getWatermarkPosition());
		systemConfig.setWatermarkTransparency(input.getWatermarkTransparency());
		systemConfig.setWatermarkFontsize(input.getWatermarkFontsize());
		systemConfig.setWatermarkAngle(input.getWatermarkAngle());
		systemConfig.setImageMagickPath(input.getImageMagickPath());
		systemConfig.setEnableNotUseImageMagick(input.isEnableNotUseImageMagick());
		systemConfig.setKgSurReadDCSServerUrl(input.getKgSurReadDCSServerUrl());
		systemConfig.setKgSurReadDCSAppKey(input.getKgSurReadDCSAppKey());
		systemConfig.setKgSurReadDCSAppSecret(input.getKgSurReadDCSAppSecret());
		systemConfig.setKgiSignaturePDFServerUrl(input.getKgiSignaturePDFServerUrl());
		systemConfig.setKgiSignaturePDFCertPwd(input.getKgiSignaturePDFCertPwd());
		systemConfig.setKgiSignaturePDFKeySN(input.getKgiSignaturePDFKeySN());
		systemConfig.setKgiSignaturePDFPassword(input.getKgiSignaturePDFPassword());
		systemConfig.setKgiSignatureOFDServerUrl(input.getKgiSignatureOFDServerUrl());
		systemConfig.setKgiSignatureOFDCertPwd(input.getKgiSignatureOFDCertPwd());
		systemConfig.setKgiSignatureOFDKeySN(input.getKgiSignatureOFDKeySN());
		systemConfig.setKgiSignatureOFDPassword(input.getKgiSignatureOFDPassword());
		systemConfig.setFileMagicValue(input.getFileMagicValue());
		systemConfig.setEmailSMTPServer( input.getEmailSMTPServer());
		systemConfig.setEmailSMTPServerPort( input.getEmailSMTPServerPort());
		systemConfig.setEmailSendAddress( input.getEmailSendAddress());
		systemConfig.setEmailUserName( input.getEmailUserName());
		systemConfig.setEmailPassword( input.getEmailPassword());
		
		systemConfig.setElasticSearchServerHost( input.getElasticSearchServerHost());
		systemConfig.setElasticSearchServerPort( input.getElasticSearchServerPort());
		systemConfig.setElasticSearchRequiresAuthentication( input.getElasticSearchRequiresAuthentication());
		systemConfig.setElasticSearchUserName( input.getElasticSearchUserName());
		systemConfig.setElasticSearchPassword( input.getElasticSearchPassword());
		systemConfig.setElasticSearchFetchSource( input.getElasticSearchFetchSource());
		// The old mode flag and old id lists are read before they are overwritten. Null lists
		// become empty strings so the later equals checks work, and on a first-time enable the
		// empty old lists never equal the validated new ones, so all three groups are rebound.
		boolean enableThreeMemberManagement = systemConfig.getEnableThreeMemberManagement();
		String systemAdminIds = systemConfig.getSystemAdminIds()==null?"":systemConfig.getSystemAdminIds();
		String securityAdminIds = systemConfig.getSecurityAdminIds()==null?"":systemConfig.getSecurityAdminIds();
		String auditAdminIds = systemConfig.getAuditAdminIds()==null?"":systemConfig.getAuditAdminIds();
		systemConfig.setEnableUserClassification(input.getEnableUserClassification());
		systemConfig.setEnableThreeMemberManagement(input.getEnableThreeMemberManagement());
		systemConfig.setSystemAdminIds(input.getSystemAdminIds());
		systemConfig.setSystemAdminNames(input.getSystemAdminNames());
		systemConfig.setSecurityAdminIds(input.getSecurityAdminIds());
		systemConfig.setSecurityAdminNames(input.getSecurityAdminNames());
		systemConfig.setAuditAdminIds(input.getAuditAdminIds());
		systemConfig.setAuditAdminNames(input.getAuditAdminNames());
		systemConfig.setRunTaskIps(input.getRunTaskIps());
		systemConfig.setOfficePlugin(input.getOfficePlugin());
		systemConfig.setXdocUrl(input.getXdocUrl());
		systemConfig.setKkFileViewUrl(input.getKkFileViewUrl());
		systemConfig.setPdfPlugin(input.getPdfPlugin());
		// Only a changed lock time touches ehcache. The idle timeout of passwordRetryCache is set
		// to the minutes times 60, so 30 minutes becomes 1800 seconds. A missing manager or cache
		// leaves it unchanged.
		if (oldLockLoginTime != input.getLockLoginTime()) {
			CacheManager manager = CacheManager.getInstance();   //获取CacheManger
			if (manager != null) {       
				Cache cache = manager.getCache("passwordRetryCache");   //根据上面配置文件中配置的缓存参数
				if (cache != null) {       
					CacheConfiguration config = cache.getCacheConfiguration();   
					config.setTimeToIdleSeconds(systemConfig.getLockLoginTime()*60);   //动态的setTimeToIdleSeconds属性
				}
			}
		}	
		// Acts only when the mode flag switches. Turning it on creates or refreshes the three
		// fixed roles; turning it off blanks all six id and name fields.
		if (enableThreeMemberManagement != systemConfig.getEnableThreeMemberManagement())
		{
			if (systemConfig.getEnableThreeMemberManagement())
			{
				//启用三员管理
				this.Add3YRole();
				
			}	
			else
			{  //清空三个管理员
				// Because the ids are blanked here, a later re-enable reads empty old lists and
				// rebinds all three groups.
				systemConfig.setSystemAdminIds("");
				systemConfig.setSystemAdminNames("");
				systemConfig.setSecurityAdminIds("");
				systemConfig.setSecurityAdminNames("");
				systemConfig.setAuditAdminIds("");
				systemConfig.setAuditAdminNames("");
			}
			
		}	
		// While the mode is on, each of the three role groups is rebuilt only when its id list
		// differs from the old one; a role that cannot be found by name is skipped.
		if (systemConfig.getEnableThreeMemberManagement() )
		{
			if (!systemAdminIds.equals(systemConfig.getSystemAdminIds()))
			{
				Role systemAdmin3Y = roleService.getRoleByName("SystemAdmin_3Y");
				if (systemAdmin3Y != null )
				{
					// All current members of the role are removed first. Then
					// deleteRoleUsersByUserId is called for each listed user before that user's
					// new link is saved. Ids are comma-separated, so "12,15" binds users 12 and
					// 15. A non-numeric entry makes Long.parseLong throw NumberFormatException
					// after the singleton has been changed in memory but before it is saved.
					roleUserService.deleteRoleUsersByRoleId(systemAdmin3Y.getRoleId());
					String [] idArr = systemConfig.getSystemAdminIds().split(",");
					for (int i = 0; i < idArr.length; i++)
					{
						Long userId = Long.parseLong(idArr[i]);
						roleUserService.deleteRoleUsersByUserId(userId);
						RoleUser ru =new RoleUser();
						ru.setRoleId(systemAdmin3Y.getRoleId());
						ru.setUserId(userId);
						roleUserService.saveOrUpdate(ru);
					}
					
				}
			}
			// Same rebind steps as above, for the SecurityAdmin_3Y role and the security id list.
			if (!securityAdminIds.equals(systemConfig.getSecurityAdminIds()))
			{
				Role securityAdmin3Y= roleService.getRoleByName("SecurityAdmin_3Y");
				if (securityAdmin3Y != null )
				{
					roleUserService.deleteRoleUsersByRoleId(securityAdmin3Y.getRoleId());
					String [] idArr = systemConfig.getSecurityAdminIds().split(",");
					for (int i = 0; i < idArr.length; i++)
					{
						Long userId = Long.parseLong(idArr[i]);
						roleUserService.deleteRoleUsersByUserId(userId);
						RoleUser ru =new RoleUser();
						ru.setRoleId(securityAdmin3Y.getRoleId());
						ru.setUserId(userId);
						roleUserService.saveOrUpdate(ru);
					}
					
				}
			}
			// Same rebind steps, for the AuditAdmin_3Y role and the audit id list.
			if (!auditAdminIds.equals(systemConfig.getAuditAdminIds()))
			{
				Role auditAdmin3Y= roleService.getRoleByName("AuditAdmin_3Y");
				if (auditAdmin3Y != null )
				{
					roleUserService.deleteRoleUsersByRoleId(auditAdmin3Y.getRoleId());
					String [] idArr = systemConfig.getAuditAdminIds().split(",");
					for (int i = 0; i < idArr.length; i++)
					{
						Long userId = Long.parseLong(idArr[i]);
						roleUserService.deleteRoleUsersByUserId(userId);
						RoleUser ru =new RoleUser();
						ru.setRoleId(auditAdmin3Y.getRoleId());
						ru.setUserId(userId);
						roleUserService.saveOrUpdate(ru);
					}
					
				}
			}
		}
		// Persists the singleton only after the roles are rebound; an exception thrown earlier
		// skips this call.
		SystemConfig.saveSystemConfig();
        return new AjaxResponse(true);
	}
    
	/**
	 * Makes sure the three fixed roles exist and resets their permissions. For each role it looks
	 * the role up by name and creates it with the session user as creator when it is missing.
	 * Then, if the role has a positive id, it deletes the role's permission rows and saves one
	 * PermissionSetting per map entry.
	 */
	private void Add3YRole() {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		// The session user is used only to fill the creator fields of roles that have to be
		// created.
		User user = (User)session.getAttribute("user");
		Role systemAdmin3Y = roleService.getRoleByName("SystemAdmin_3Y");
		if (systemAdmin3Y == null)
		{
			systemAdmin3Y = new Role();
			systemAdmin3Y.setRoleName("SystemAdmin_3Y");
			systemAdmin3Y.setDisplayName("系统管理员(三员)");
			systemAdmin3Y.setCreateTime(new Date());
			systemAdmin3Y.setCreateUserId(user.getUserId());
			systemAdmin3Y.setCreateUserName(user.getTrueName());
			systemAdmin3Y.setLastModifyTime(new Date());
			systemAdmin3Y.setSortNum(0);
			roleService.saveOrUpdate(systemAdmin3Y);		
		}
		// Permissions are written only when the role carries a positive id, which for a newly
		// created role depends on the id being set on it during the save.
		if (systemAdmin3Y.getRoleId() != null && systemAdmin3Y.getRoleId() > 0)
		{
			//系统管理员权限
			this.permissionSettingService.deleteByRoleId(systemAdmin3Y.getRoleId());
			// A HashMap keyed by permission id, so insertion order is not kept; every entry is
			// still saved, each tagged with the role id.
			Map<Long, String> permissions = new HashMap<Long, String>();
			permissions.put(10000001L, "SYS_MANAGE");// 系统管理
			permissions.put(10000011L, "SYS_MANAGE.ORGANIZATION");// 系统管理-机构部门
			permissions.put(10000111L, "SYS_MANAGE.ORGANIZATION.DEPT");
			permissions.put(10001111L, "SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.ADDROOT");
			permissions.put(10001112L, "SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.ADDSUB");
			permissions.put(10001113L, "SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.SAVE");
			permissions.put(10001114L, "SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.DELETE");
			permissions.put(10000112L, "SYS_MANAGE.ORGANIZATION.USER");
			permissions.put(10001121L, "SYS_MANAGE.ORGANIZATION.USER.OPERATION.ADD");
			permissions.put(10001122L, "SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE");
			permissions.put(10001123L, "SYS_MANAGE.ORGANIZATION.USER.OPERATION.DELETE");
			permissions.put(10000113L, "SYS_MANAGE.ORGANIZATION.ROLE");
			permissions.put(10001131L, "SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.ADD");
			permissions.put(10001132L, "SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVE");
			permissions.put(10001133L, "SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.DELETE");
			permissions.put(10000114L, "SYS_MANAGE.ORGANIZATION.GROUP");
			permissions.put(10001141L, "SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.ADD");
			permissions.put(10001142L, "SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.SAVE");
			permissions.put(10001143L, "SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.DELETE");
			permissions.put(10000012L, "SYS_MANAGE.MENU");
			permissions.put(10000121L, "SYS_MANAGE.MENU.OPERATION.ADD");
			permissions.put(10000122L, "SYS_MANAGE.MENU.OPERATION.SAVE");
			permissions.put(10000123L, "SYS_MANAGE.MENU.OPERATION.DELETE");
			permissions.put(10000124L, "SYS_MANAGE.MENU.MENUITEM");
			permissions.put(10001241L, "SYS_MANAGE.MENU.MENUITEM.OPERATION.ADDITEM");
			permissions.put(10001242L, "SYS_MANAGE.MENU.MENUITEM.OPERATION.SAVEITEM");
			permissions.put(10001243L, "SYS_MANAGE.MENU.MENUITEM.OPERATION.DELETEITEM");
			permissions.put(10000013L, "SYS_MANAGE.KEYWORD");
			permissions.put(10000131L, "SYS_MANAGE.KEYWORD.OPERATION.ADD");
			permissions.put(10000132L, "SYS_MANAGE.KEYWORD.OPERATION.SAVE");
			permissions.put(10000133L, "SYS_MANAGE.KEYWORD.OPERATION.DELETE");
			permissions.put(10000134L, "SYS_MANAGE.KEYWORD.ITEM");
			permissions.put(10001341L, "SYS_MANAGE.KEYWORD.ITEM.OPERATION.ADDITEM");
			permissions.put(10001342L, "SYS_MANAGE.KEYWORD.ITEM.OPERATION.SAVEITEM");
			permissions.put(10001343L, "SYS_MANAGE.KEYWORD.ITEM.OPERATION.DELETEITEM");
			permissions.put(10000015L, "SYS_MANAGE.FULLTEXTSYNONYM");
			permissions.put(10000151L, "SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.ADD");
			permissions.put(10000152L, "SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.SAVE");
			permissions.put(10000153L, "SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.DELETE");
			permissions.put(10000154L, "SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.UPDATELEXICON");
			permissions.put(10000016L, "SYS_MANAGE.FLOW");
			permissions.put(10000161L, "SYS_MANAGE.FLOW.CATEGORY");
			permissions.put(10001611L, "SYS_MANAGE.FLOW.CATEGORY.OPERATION.ADD");
			permissions.put(10001612L, "SYS_MANAGE.FLOW.CATEGORY.OPERATION.SAVE");
			permissions.put(10001613L, "SYS_MANAGE.FLOW.CATEGORY.OPERATION.DELETE");
			permissions.put(10001614L, "SYS_MANAGE.FLOW.CATEGORY.OPERATION.ADDFLOW");
			permissions.put(10001615L, "SYS_MANAGE.FLOW.CATEGORY.OPERATION.SAVELOW");
			permissions.put(10001616L, "SYS_MANAGE.FLOW.CATEGORY.OPERATION.DELETEFLOW");
			permissions.put(10000014L, "SYS_MANAGE.LOG");
			permissions.put(10000141L, "SYS_MANAGE.LOG.OPERATION.EXPORT");
			permissions.put(10000002L, "SYS_CONFIG");// 系统配置
			permissions.put(10000021L, "SYS_CONFIG.MODULE");
			permissions.put(10000211L, "SYS_CONFIG.MODULE.OPERATION.ADD");
			permissions.put(10000212L, "SYS_CONFIG.MODULE.OPERATION.SAVE");
			permissions.put(10000213L, "SYS_CONFIG.MODULE.OPERATION.DELETE");
			permissions.put(10000214L, "SYS_CONFIG.MODULE.OPERATION.CONFIG");
			permissions.put(10002141L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE");
			permissions.put(10021411L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.ADD");
			permissions.put(10021412L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.SAVE");
			permissions.put(10021413L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.DELETE");
			permissions.put(10002142L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM");
			permissions.put(10021421L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.ADD");
			permissions.put(10021422L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.SAVE");
			permissions.put(10021423L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.DELETE");
			permissions.put(10002143L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION");
			permissions.put(10021431L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.ADD");
			permissions.put(10021432L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.SAVE");
			permissions.put(10021433L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.DELETE");	
			permissions.put(10002144L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW");
			permissions.put(10021441L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.ADD");
			permissions.put(10021442L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.SAVE");
			permissions.put(10021443L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.DELETE");	
			permissions.put(10002145L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW");
			permissions.put(10021451L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.ADD");
			permissions.put(10021452L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.SAVE");
			permissions.put(10021453L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.DELETE");	
			permissions.put(10002146L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB");
			permissions.put(10021461L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.ADD");
			permissions.put(10021462L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.SAVE");
			permissions.put(10021463L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.DELETE");
			permissions.put(10002147L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING");
			permissions.put(10021471L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.ADD");
			permissions.put(10021472L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.SAVE");
			permissions.put(10021473L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.DELETE");
			permissions.put(10002148L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING");
			permissions.put(10021481L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.ADD");
			permissions.put(10021482L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.SAVE");
			permissions.put(10021483L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.DELETE");
			permissions.put(10002149L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT");
			permissions.put(10021491L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.ADD");
			permissions.put(10021492L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.SAVE");
			permissions.put(10021493L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.DELETE");
			permissions.put(100021410L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION");
			permissions.put(100214101L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.ADD");
			permissions.put(100214102L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.SAVE");
			permissions.put(100214103L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.DELETE");		
			permissions.put(100021411L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT");
			permissions.put(100214111L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.ADD");
			permissions.put(100214112L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.SAVE");
			permissions.put(100214113L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.DELETE");		
			permissions.put(100021412L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE");
			permissions.put(100214121L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.ADD");
			permissions.put(100214122L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.SAVE");
			permissions.put(100214123L, "SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.DELETE");		
			permissions.put(10000022L, "SYS_CONFIG.DESKTOP");
			permissions.put(10000221L, "SYS_CONFIG.DESKTOP.PART");
			permissions.put(10002211L, "SYS_CONFIG.DESKTOP.PART.OPERATION.ADD");
			permissions.put(10002212L, "SYS_CONFIG.DESKTOP.PART.OPERATION.SAVE");
			permissions.put(10002213L, "SYS_CONFIG.DESKTOP.PART.OPERATION.DELETE");
			permissions.put(10000222L, "SYS_CONFIG.DESKTOP.LAYOUT");
			permissions.put(10002221L, "SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.ADD");
			permissions.put(10002222L, "SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.SAVE");
			permissions.put(10002223L, "SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.DELETE");
			permissions.put(10000024L, "SYS_CONFIG.SCHEDULE_TASK");
			permissions.put(10000241L, "SYS_CONFIG.SCHEDULE_TASK.TASK");
			permissions.put(10002411L, "SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.ADD");
			permissions.put(10002412L, "SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.SAVE");
			permissions.put(10002413L, "SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.DELETE");
			permissions.put(10000242L, "SYS_CONFIG.SCHEDULE_TASK.SCHEDULE");
			permissions.put(10000026L, "SYS_CONFIG.CONFIG_SETTING");
			// Each row takes its id from the key and its name from the matching map value.
			for (Long permissionId : permissions.keySet()) {
				PermissionSetting permissionSetting = new PermissionSetting();
				permissionSetting.setPermissionId(permissionId);
				permissionSetting.setPermissionName(permissions.get(permissionId));
				permissionSetting.setRoleId(systemAdmin3Y.getRoleId());
				permissionSettingService.saveOrUpdate(permissionSetting);			
			}		
		}
		
		// The security role goes through the same create-then-reset steps with a narrower set of
		// user, role, group and security-log permissions.
		Role securityAdmin3Y = roleService.getRoleByName("SecurityAdmin_3Y");	
		if (securityAdmin3Y == null)
		{
			securityAdmin3Y = new Role();
			securityAdmin3Y.setRoleName("SecurityAdmin_3Y");
			securityAdmin3Y.setDisplayName("安全管理员(三员)");
			securityAdmin3Y.setCreateTime(new Date());
			securityAdmin3Y.setCreateUserId(user.getUserId());
			securityAdmin3Y.setCreateUserName(user.getTrueName());
			securityAdmin3Y.setLastModifyTime(new Date());
			securityAdmin3Y.setSortNum(0);
			roleService.saveOrUpdate(securityAdmin3Y);		
		}
		if (securityAdmin3Y.getRoleId() != null && securityAdmin3Y.getRoleId() > 0)
		{
			//安全管理员权限
			this.permissionSettingService.deleteByRoleId(securityAdmin3Y.getRoleId());
			Map<Long, String> permissions = new HashMap<Long, String>();
			permissions.put(10000001L, "SYS_MANAGE");// 系统管理
			permissions.put(10000011L, "SYS_MANAGE.ORGANIZATION");// 系统管理-机构部门
			permissions.put(10000112L, "SYS_MANAGE.ORGANIZATION.USER");
			permissions.put(10001124L, "SYS_MANAGE.ORGANIZATION.USER.OPERATION.LOGINPOWERSET");
			permissions.put(10000113L, "SYS_MANAGE.ORGANIZATION.ROLE");
			permissions.put(10001134L, "SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVEROLEPERMISSION");
			permissions.put(10001135L, "SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET");
			permissions.put(10000114L, "SYS_MANAGE.ORGANIZATION.GROUP");
			permissions.put(10001144L, "SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.USERSET");
			permissions.put(10000014L, "SYS_MANAGE.SECURITYLOG");
			permissions.put(10000141L, "SYS_MANAGE.SECURITYLOG.OPERATION.EXPORT");
			for (Long permissionId : permissions.keySet()) {
				PermissionSetting permissionSetting = new PermissionSetting();
				permissionSetting.setPermissionId(permissionId);
				permissionSetting.setPermissionName(permissions.get(permissionId));
				permissionSetting.setRoleId(securityAdmin3Y.getRoleId());
				permissionSettingService.saveOrUpdate(permissionSetting);			
			}		
		}
		
		// The audit role gets only the audit-log and config-log entries on top of the two
		// top-level entries.
		Role auditAdmin3Y = roleService.getRoleByName("AuditAdmin_3Y");	
		if (auditAdmin3Y == null)
		{
			auditAdmin3Y = new Role();
			auditAdmin3Y.setRoleName("AuditAdmin_3Y");
			auditAdmin3Y.setDisplayName("审计管理员(三员)");
			auditAdmin3Y.setCreateTime(new Date());
			auditAdmin3Y.setCreateUserId(user.getUserId());
			auditAdmin3Y.setCreateUserName(user.getTrueName());
			auditAdmin3Y.setLastModifyTime(new Date());
			auditAdmin3Y.setSortNum(0);
			roleService.saveOrUpdate(auditAdmin3Y);		
		}
		if (auditAdmin3Y.getRoleId() != null && auditAdmin3Y.getRoleId() > 0)
		{
			//审计管理员权限
			this.permissionSettingService.deleteByRoleId(auditAdmin3Y.getRoleId());
			Map<Long, String> permissions = new HashMap<Long, String>();
			permissions.put(10000001L, "SYS_MANAGE");// 系统管理
			permissions.put(10000017L, "SYS_MANAGE.AUDITLOG");
			permissions.put(10000171L, "SYS_MANAGE.AUDITLOG.OPERATION.EXPORT");
			permissions.put(10000002L, "SYS_CONFIG");// 系统配置
			permissions.put(10000028L, "SYS_CONFIG.CONFIG_LOG");
			for (Long permissionId : permissions.keySet()) {
				PermissionSetting permissionSetting = new PermissionSetting();
				permissionSetting.setPermissionId(permissionId);
				permissionSetting.setPermissionName(permissions.get(permissionId));
				permissionSetting.setRoleId(auditAdmin3Y.getRoleId());
				permissionSettingService.saveOrUpdate(permissionSetting);			
			}		
		}
	}
	
    /**
     * Checks an uploaded license before it replaces license.lic in the classpath root folder, and
     * then reloads it.
     */
    @RequestMapping("/uploadLicenseFile")
    @ResponseBody
    public Object uploadLicenseFile(@RequestParam("file") CommonsMultipartFile file,HttpServletRequest request,
			HttpServletResponse response) throws IOException {
    	String fileName = "license.lic";
        // The classpath root as resolved for this class; the license is always stored there under
        // one fixed name.
        String fileFolder = SettingController.class.getResource("/").getPath();
        String filePath = fileFolder + fileName;
        // checkLicenseFile returns a message for a rejected file. Any non-empty message is sent
        // back, and the stored license is left as it was.
        String checkInfo = LicenseUtil.checkLicenseFile(file.getInputStream());
        if (!checkInfo.equals(""))
        {
        	return new AjaxResponse(new ErrorInfo(checkInfo), false);
        }

        File targetFile = new File(filePath);

        // The old file is removed first. A failure there is only logged, and the write below is
        // still attempted.
        if(targetFile.exists())
        {
            try {
                targetFile.delete();
            } catch (Exception e) {

                logger.error(e.getMessage(), e);
            }
        }

        try {

            // The license is reloaded only after the write succeeds; an error in either step comes
            // back as an ErrorInfo.
            file.transferTo(targetFile);
            LicenseUtil.loadLicenseFile();
            return new AjaxResponse(true);

        } catch (Exception e) {
        	 return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
	
    }
    /**
     * Returns the initCnfData view with no model data.
     */
    @RequestMapping("initCnfDataIndex")
    @ResponseBody
	public ModelAndView initCnfDataIndex() {
		ModelAndView mav = new ModelAndView("config/setting/initCnfData");
		return mav;
	}
    @RequestMapping("initCnfData")
    @ResponseBody
    @RequiresPermissions("SYS_CONFIG.CONFIG_SETTING")
    @ConfigLog(moduleName = "系统配置", operateType = OperateType.修改, action = "初始化配置数据")
	public Object initCnfData(@RequestBody ArrayList<Long> idList) {
    	// Empties the physical tables of the given modules and deletes their Attach rows. Each
    	// table name becomes a truncate statement ending in a semicolon: for tables a and b the
    	// text is "truncate  table  a;truncate  table  b;", and split gives two statements because
    	// String.split drops the trailing empty piece.
    	QueryWrapper<Table> qurey = new QueryWrapper<Table>();
    	qurey.in("module_id", idList.toArray());
		List<Table> tableList = tableService.list(qurey);
		List<Long> tableIds = new ArrayList<Long>();
		StringBuffer sbr = new StringBuffer();
		for (Table table :tableList) {
			sbr.append("truncate  table  " +table.getTableName()+";" );
			tableIds.add(table.getTableId());
		}
		try {
		String str = sbr.toString();
		// With no matching tables the text is empty and no batch runs.
		if (!"".equals(str)) {
			String[] sql = str.split(";");
			jdbcTemplate.batchUpdate(sql);
		}
		  QueryWrapper<Attach> qureyAttach = new QueryWrapper<Attach>();
		  qureyAttach.in("table_id", tableIds);
		  // Attachment removal runs only when some tables were found, so the wrapper with an empty
		  // in() list is never executed.
		  if (!tableIds.isEmpty()) {
		  attachService.remove(qureyAttach);
		  }
		return new AjaxResponse(true);
		}catch(Exception  e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}
    
    /**
     * Returns the initSysData view with no model data.
     */
    @RequestMapping("initSysDataIndex")
    @ResponseBody
	public ModelAndView initSysDataIndex() {
		ModelAndView mav = new ModelAndView("config/setting/initSysData");
		return mav;
	}
    @RequestMapping("initSysData")
    @ResponseBody
    @RequiresPermissions("SYS_CONFIG.CONFIG_SETTING")
    @CacheEvict(value = "messageCache", allEntries= true)
    @ConfigLog(moduleName = "系统配置", operateType = OperateType.修改, action = "初始化系统数据")
	public Object initSysData(@RequestBody InitSysDataVO sysData) {
    	// Empties the system tables chosen in the request: each non-empty field of InitSysDataVO
    	// adds its statements, and all of them run as one batch. messageCache is evicted after the
    	// call returns, and because errors are caught and returned, the eviction also happens on
    	// failure.
    	Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		// The session user is kept when accounts are deleted, because its id is concatenated into
		// the statement: user 1 gives delete from sys_account where user_id<>1.
		User clientUser = (User)session.getAttribute("user");
    	StringBuffer sbr = new StringBuffer();
    	if (!StringUtils.isEmpty(sysData.getLog())) {
    		sbr.append("truncate table sys_log;");
    	}
    	if (!StringUtils.isEmpty(sysData.getConfigLog())) {
    		sbr.append("truncate table cnf_log;");
    	}
    	if (!StringUtils.isEmpty(sysData.getMessage())) {
    		sbr.append("truncate table sys_message;");
    	}
    	if (!StringUtils.isEmpty(sysData.getUser())) {
    		sbr.append("delete from sys_account where user_id<>"+clientUser.getUserId()+";");
    	}
    	if (!StringUtils.isEmpty(sysData.getDept())) {
    		sbr.append("delete from sys_dept;");
    	}
    	if (!StringUtils.isEmpty(sysData.getGroup())) {
    		sbr.append("delete from sys_group;");
    	}
    	// Role links, permission rows and data-permission rows are deleted before the roles
    	// themselves, because these joins need the sys_role rows to find roles whose is_static is
    	// not 1. Static roles and their links are kept.
    	if (!StringUtils.isEmpty(sysData.getRole())) {
    		sbr.append("delete a from sys_role_user a,sys_role b where a.role_id=b.role_id and b.is_static<>1;");
    		sbr.append("delete a from sys_permission_setting a,sys_role b where a.role_id=b.role_id and b.is_static<>1;");
    		sbr.append("delete a from sys_permission_data_setting a,sys_role b where a.role_id=b.role_id and b.is_static<>1;");
    		sbr.append("delete from sys_role where is_static<>1;");
    	}
    	// Flow data covers both the history and runtime tables, plus the custom and common-opinion
    	// tables.
    	if (!StringUtils.isEmpty(sysData.getFlowData())) {
    		sbr.append("truncate table sys_flow_history_activity;");
    		sbr.append("truncate table sys_flow_history_process;");
    		sbr.append("truncate table sys_flow_history_task;");
    		sbr.append("truncate table sys_flow_history_variable;");
    		sbr.append("truncate table sys_flow_runtime_execution;");
    		sbr.append("truncate table sys_flow_runtime_identitylink;");
    		sbr.append("truncate table sys_flow_runtime_task;");
    		sbr.append("truncate table sys_flow_runtime_variable;");
    		sbr.append("truncate table sys_flow_custom;");
    		sbr.append("truncate table sys_flow_common_opinion;");
    	}
    	if (!StringUtils.isEmpty(sysData.getDesktopPart())) {
    		sbr.append("truncate table cnf_desktop_part;");
    	}
    	if (!StringUtils.isEmpty(sysData.getDesktopLayout())) {
    		sbr.append("truncate table cnf_desktop_layout;");
    	}
    	if (!StringUtils.isEmpty(sysData.getTask())) {
    		sbr.append("truncate table cnf_task;");
    	}
    	if (!StringUtils.isEmpty(sysData.getTaskLog())) {
    		sbr.append("truncate table cnf_task_log;");
    	}
    	if (!StringUtils.isEmpty(sysData.getWaitDeleteIndex())) {
    		sbr.append("truncate table sys_pending_delete_index;");
    	}
		// Statements run in the order they were appended. An empty selection sends no batch and
		// still reports success.
		try {
		String str = sbr.toString();
		if (!"".equals(str)) {
			String[] sql = str.split(";");
			jdbcTemplate.batchUpdate(sql);
		}
		return new AjaxResponse(true);
		}catch(Exception  e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}
}
