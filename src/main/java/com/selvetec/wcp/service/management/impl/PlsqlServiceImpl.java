/*
 * Default PlsqlService in which every method returns null. Database-specific subclasses override
 * only the operations they support, so any operation they leave alone returns null to the caller.
 */
package com.selvetec.wcp.service.management.impl;

import com.selvetec.wcp.data.vo.plsql.PlsqlParameter;
import com.selvetec.wcp.service.management.PlsqlService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
** 描述 :  由于数据库的差异，不同数据库根据需求实现部分或全部接口，
* 缺省接口实现
* 实现类:
* Mysql数据库(Oracle数据库): 		PlsqlServiceMysqlImpl(PlsqlServiceOracleImpl)
* 金仓数据库:						PlsqlServiceKingImpl
* 达梦:								PlsqlServiceOracleImpl
* sqlserver:						PlsqlServiceSqlServerImpl
*/
@Service
@Slf4j
public class PlsqlServiceImpl implements PlsqlService {
	@Override
	public String getProceXml(String type) {
		return null;
	}

	@Override
	public List<Map<String, Object>> getUserComments(String tableType) {
		return null;
	}

	@Override
	public String getViewSql(String tableName, String tableType) {
		return null;
	}

	@Override
	public String getPlSqlPage(PlsqlParameter params) {
		return null;
	}

	@Override
	public String getSourceByName(String name) {
		return null;
	}

	/**
	 * Declares IOException to match the interface but never throws it here.
	 */
	@Override
	public String deleteOrUpdateBySql(PlsqlParameter params) throws IOException {
		return null;
	}
}
