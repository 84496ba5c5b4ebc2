/*
 * Adds nothing to BaseView, so all query behaviour is inherited unchanged.
 */
package com.selvetec.wcp.engine.view;

public class MySqlView extends BaseView {
		
}
