/*
 * Holds three string lists for a role's module permissions: the full list, plus separate lists of
 * entries to add and to delete. The class is Serializable and so is ArrayList, so the lists are
 * serialized along with the object.
 */
package com.selvetec.wcp.data.vo.management;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @file RolePermissionVO.java
 * @brief 설정 角色功能模块权限VO
 */
public class RolePermissionVO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> permissionList;//角色对模块权限
	private ArrayList<String> addPermissionList;
	private ArrayList<String> deletePermissionList;
	
	/**
	 * Each getter returns the held list itself, so any change a caller makes to it shows up in
	 * this object. All three lists are null until set.
	 */
	public ArrayList<String> getAddPermissionList() {
		return addPermissionList;
	}
	public void setAddPermissionList(ArrayList<String> addPermissionList) {
		this.addPermissionList = addPermissionList;
	}
	public ArrayList<String> getDeletePermissionList() {
		return deletePermissionList;
	}
	public void setDeletePermissionList(ArrayList<String> deletePermissionList) {
		this.deletePermissionList = deletePermissionList;
	}
	public ArrayList<String> getPermissionList() {
		return permissionList;
	}
	public void setPermissionList(ArrayList<String> permissionList) {
		this.permissionList = permissionList;
	}
	

}
