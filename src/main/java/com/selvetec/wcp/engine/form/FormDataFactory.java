/*
 * Picks the IFormData implementation that matches the configured SQL database type and returns a
 * new instance on each call.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.engine.DataSourceConfig;

/**
 * 按数据库类型实例化表单数据实现
 */
public class FormDataFactory {

	public IFormData GetFormData() {
		IFormData iFormData = null;
		switch (DataSourceConfig.getSqlDbType()) {
			case MYSQL:
				iFormData = new MySqlFormData();
				break;
			case POSTGRE_SQL:
				iFormData = new PostgresqlFormData();
				break;
			case XU_GU:
				iFormData = new XuguFormData();
				break;
			case ORACLE:
				iFormData = new OracleFormData();
				break;
			case SQL_SERVER:
				iFormData = new SqlServerFormData();
				break;
			// Any other type reported by DataSourceConfig gets the MySQL implementation.
			default:
				iFormData = new MySqlFormData();
				break;
		}

		return iFormData;
	}
}
