/*
 * Wraps one list of desktop layout items, the inner level of DesktopLayoutVO.
 */
package com.selvetec.wcp.data.vo.config;

import java.util.List;

public class DesktopLayoutItemsVO {

	private List<DesktopLayoutItemVO> items;

	public List<DesktopLayoutItemVO> getItems() {
		return items;
	}

	public void setItems(List<DesktopLayoutItemVO> items) {
		this.items = items;
	}

}
