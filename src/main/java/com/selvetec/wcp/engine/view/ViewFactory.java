/*
 * Picks the IView implementation that matches the database type reported by DataSourceConfig and
 * creates a new instance on each call. Any type not listed falls back to the MySQL implementation.
 */
package com.selvetec.wcp.engine.view;

import com.selvetec.wcp.engine.DataSourceConfig;

/**
 * 按数据库类型实例化视图实现
 */

public class ViewFactory {

	public IView GetView() {
		IView iView = null;
		switch (DataSourceConfig.getSqlDbType()) {
			case MYSQL:
				iView = new MySqlView();
				break;
			case DM:
				iView = new DamengView();
				break;
			case POSTGRE_SQL:
				iView=new PostgresqlView();
				break;
			case KINGBASE_ES:
				iView = new KingBaseView();
				break;
			case XU_GU:
				iView = new XuguView();
				break;
			case ORACLE:
				iView = new OracleView();
				break;
			case SQL_SERVER:
				iView = new SqlServerView();
				break;
			default:
				iView = new MySqlView();
				break;
		}

		return iView;
	}
}
