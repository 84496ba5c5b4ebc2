/*
 * Holds one query-condition column as three strings: its display name, the condition used to
 * select it, and its default value.
 */
package com.selvetec.wcp.data.vo.config;

public class ConditionColumnVO {
	private String displayName;
	private String selectCondition;
	private String defaultValue;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSelectCondition() {
		return selectCondition;
	}

	public void setSelectCondition(String selectCondition) {
		this.selectCondition = selectCondition;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
