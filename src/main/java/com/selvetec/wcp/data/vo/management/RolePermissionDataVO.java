package com.selvetec.wcp.data.vo.management;

import java.io.Serializable;

/**
 * @file RolePermissionDataVO.java
 * @brief  角色权限Dto
 */
public class RolePermissionDataVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Long	conditionId;
	private long	roleId; 
	private Long	moduleId;
	private String	moduleName;
	private int	    enableDataAuthorize;
	private int		enableDataItemAuthorize;
	private int		enableAttachAuthorize;
	private String 	conditionName; 
	private int enableItemAuthorize;
	private int enableAttachBrowse;
	private int enableAttachDownload;
	private int enableAttachDownWater;
	private int enableAttachPrint;
	
	/**
	 *﻿条件ID
	 */
	public Long getConditionId() {
		return conditionId;
	}
	public void setConditionId(Long conditionId) {
		this.conditionId = conditionId;
	}

	/**
	 *﻿角色ID
	 */
	public long getRoleId() {
		return roleId;
	}
	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}
	/**
	 *﻿模块ID
	 */
	public Long getModuleId() {
		return moduleId;
	}
	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}
	
	/**
	 *﻿模块名称
	 */
	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 *﻿条件名称
	 */
	public String getConditionName() {
		return conditionName;
	}
	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	/**
	 *﻿条目标识
	 */
	public int getEnableItemAuthorize() {
		return enableItemAuthorize;
	}
	public void setEnableItemAuthorize(int enableItemAuthorize) {
		this.enableItemAuthorize = enableItemAuthorize;
	}
	
	/**
	 *﻿附件浏览标识
	 */
	public int getEnableAttachBrowse() {
		return enableAttachBrowse;
	}
	public void setEnableAttachBrowse(int enableAttachBrowse) {
		this.enableAttachBrowse = enableAttachBrowse;
	}
	
	/**
	 *﻿附件下载标识
	 */
	public int getEnableAttachDownload() {
		return enableAttachDownload;
	}
	public void setEnableAttachDownload(int enableAttachDownload) {
		this.enableAttachDownload = enableAttachDownload;
	}
	
	/**
	 *﻿附件下载加水印标识
	 */
	public int getEnableAttachDownWater() {
		return enableAttachDownWater;
	}
	public void setEnableAttachDownWater(int enableAttachDownWater) {
		this.enableAttachDownWater = enableAttachDownWater;
	}
	
	/**
	 *﻿附件打印标识
	 */
	public int getEnableAttachPrint() {
		return enableAttachPrint;
	}
	public void setEnableAttachPrint(int enableAttachPrint) {
		this.enableAttachPrint = enableAttachPrint;
	}
	
	/**
	 *﻿数据面授权标识
	 */
	public int getEnableDataAuthorize() {
		return enableDataAuthorize;
	}

	public void setEnableDataAuthorize(int enableDataAuthorize) {
		this.enableDataAuthorize = enableDataAuthorize;
	}
	
	/**
	 *﻿表项授权标识
	 */
	public int getEnableDataItemAuthorize() {
		return enableDataItemAuthorize;
	}

	public void setEnableDataItemAuthorize(int enableDataItemAuthorize) {
		this.enableDataItemAuthorize = enableDataItemAuthorize;
	}

	/**
	 *﻿附件授权标识
	 */
	public int getEnableAttachAuthorize() {
		return enableAttachAuthorize;
	}

	public void setEnableAttachAuthorize(int enableAttachAuthorize) {
		this.enableAttachAuthorize = enableAttachAuthorize;
	}
	
	
}
