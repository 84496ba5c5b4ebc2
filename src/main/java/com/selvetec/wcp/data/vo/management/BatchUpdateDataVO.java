/*
 * Holds the settings of one bulk update request as plain properties, mostly strings plus three
 * ints. Each setter stores its argument unchanged and each getter returns it. No method reads or
 * checks another field, so the properties can be filled in any order and any subset may stay
 * unset.
 */
package com.selvetec.wcp.data.vo.management;

/**
 * @file BatchUpdateDataVO.java
 * @brief 批量更新VO
 */
public class BatchUpdateDataVO {
	
	
	/**
	 * The accessors keep this spelling, getColunm and setColunm, so anything that binds by
	 * JavaBeans property name must use "colunm".
	 */
	private String colunm;
	private String updateType;
	/**
	 * The accessors are getUpdateVlaue and setUpdateVlaue, so the property name is "updateVlaue"
	 * exactly as spelled.
	 */
	private String updateVlaue;
	private String primaryData;
	private String replaceData;
	private String mergeData;
	
	private String numType;
	private String addValue;
	private String addValuePosition;
	
	private String separate;
	
	/**
	 * These three are primitive ints, so they read 0 when never set, and an explicit 0 cannot be
	 * told apart from an absent value. The String fields instead stay null until set.
	 */
	private int initValue;
	private int increaseValue;
	private int numLength;
	
	
	private String quoteChar;
	
	
	
	public String getAddValue() {
		return addValue;
	}
	public void setAddValue(String addValue) {
		this.addValue = addValue;
	}
	public String getAddValuePosition() {
		return addValuePosition;
	}
	public void setAddValuePosition(String addValuePosition) {
		this.addValuePosition = addValuePosition;
	}
	public String getColunm() {
		return colunm;
	}
	public void setColunm(String colunm) {
		this.colunm = colunm;
	}
	public String getUpdateType() {
		return updateType;
	}
	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}
	public String getUpdateVlaue() {
		return updateVlaue;
	}
	public void setUpdateVlaue(String updateVlaue) {
		this.updateVlaue = updateVlaue;
	}
	public String getPrimaryData() {
		return primaryData;
	}
	public void setPrimaryData(String primaryData) {
		this.primaryData = primaryData;
	}
	public String getReplaceData() {
		return replaceData;
	}
	public void setReplaceData(String replaceData) {
		this.replaceData = replaceData;
	}
	public String getMergeData() {
		return mergeData;
	}
	public void setMergeData(String mergeData) {
		this.mergeData = mergeData;
	}
	public String getNumType() {
		return numType;
	}
	public void setNumType(String numType) {
		this.numType = numType;
	}
	public int getInitValue() {
		return initValue;
	}
	public void setInitValue(int initValue) {
		this.initValue = initValue;
	}
	public int getIncreaseValue() {
		return increaseValue;
	}
	public void setIncreaseValue(int increaseValue) {
		this.increaseValue = increaseValue;
	}
	public int getNumLength() {
		return numLength;
	}
	public void setNumLength(int numLength) {
		this.numLength = numLength;
	}
	
	public String getQuoteChar() {
		return quoteChar;
	}
	public void setQuoteChar(String quoteChar) {
		this.quoteChar = quoteChar;
	}
	public String getSeparate() {
		return separate;
	}
	public void setSeparate(String separate) {
		this.separate = separate;
	}
	

}
