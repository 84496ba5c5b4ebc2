/*
 * Picks the database-specific PlsqlService bean once, by the configured database type, and keeps
 * it in a static field shared by all callers.
 */
package com.selvetec.wcp.service.management.impl;

import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.engine.DataSourceConfig;
import com.selvetec.wcp.service.management.PlsqlService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 *  由于数据库的差异性，
 *  不同数据库根据PlsqlService的接口实现差异化的调用
 *      
 */
@Slf4j
@Service
public class PlsqlServiceFactory {
	
	private static PlsqlService plsqlService;
	
	public static PlsqlService getPlsqlService() {
		// The lookup happens on the first call only; later calls return the same bean even if the
		// configured type changes.
		if (plsqlService == null) {
			new DataSourceConfig();
			switch(DataSourceConfig.getDbType()) {
				case MYSQL:
					plsqlService = (PlsqlService) SpringContextUtil.getBean("plsqlServiceMysqlImpl");
					break;
				// DM and ORACLE resolve to the same bean, and any type not listed falls back to
				// the MySQL bean.
				case DM:
					plsqlService = (PlsqlService) SpringContextUtil.getBean("plsqlServiceOracleImpl");
					break;
				case KINGBASE_ES:
					plsqlService = (PlsqlService) SpringContextUtil.getBean("plsqlServiceKingImpl");
					break;
				case XU_GU:
					plsqlService = (PlsqlService) SpringContextUtil.getBean("plsqlServiceXuguImpl");
					break;
				case ORACLE:
					plsqlService = (PlsqlService) SpringContextUtil.getBean("plsqlServiceOracleImpl");
					break;
				case SQL_SERVER:
					plsqlService = (PlsqlService) SpringContextUtil.getBean("plsqlServiceSqlServerImpl");
					break;
				default :
					plsqlService = (PlsqlService) SpringContextUtil.getBean("plsqlServiceMysqlImpl");
					break;
			}
		}
		return plsqlService;
	}
}
