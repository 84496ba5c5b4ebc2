/*
 * Top level of a desktop layout. It holds column and ratio strings and a list of item groups, each
 * of which wraps DesktopLayoutItemVO entries.
 */
package com.selvetec.wcp.data.vo.config;

import java.util.List;

public class DesktopLayoutVO {
	
	private String column;
	private String ratio;
	private List<DesktopLayoutItemsVO> desktopParts;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public List<DesktopLayoutItemsVO> getDesktopParts() {
		return desktopParts;
	}

	public void setDesktopParts(List<DesktopLayoutItemsVO> desktopParts) {
		this.desktopParts = desktopParts;
	}

}
