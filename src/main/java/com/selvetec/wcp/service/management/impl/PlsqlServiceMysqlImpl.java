/*
 * Serves the MySQL variant of the SQL console service. It lists tables from information_schema,
 * fetches the CREATE statement of a table or view, and runs a caller-supplied query one page at a
 * time, returning that page as an XML string. Each of these methods issues its own statements
 * through the injected JdbcTemplate, and the remaining operations pass straight to the parent
 * class. The paging method runs the decoded query three times: once for column names, once wrapped
 * in a count and once wrapped with LIMIT.
 */
package com.selvetec.wcp.service.management.impl;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.vo.plsql.PlsqlParameter;

import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Service;

import java.util.Base64;

/**
 * 功能描述:数据库类型为mysql的sql处理
 *
 */
@Slf4j
@Service
public class PlsqlServiceMysqlImpl extends PlsqlServiceImpl {

    @Autowired
    private JdbcTemplate jdbcTemplate;
	
	@Override
	public String getProceXml(String type) {
		return super.getProceXml(type);
	}

	@Override
	public List<Map<String, Object>> getUserComments(String tableType) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<>();
		sb.append(" select t.table_name,t.table_type,t.table_comment table_comments " +
				"from information_schema.tables t where 1=1 ");
		// nullToEmpty lets a null or empty tableType skip the filter, so every table type is
		// listed; otherwise the type is bound as a query parameter.
		if(!"".equals(StringUtil.nullToEmpty(tableType))) {
			sb.append(" and t.table_type = ? ");
			args.add(tableType);
		}
		sb.append(" order by table_type,table_name ");
		return jdbcTemplate.queryForList(sb.toString(), args.toArray());
	}

	@Override
	public String getViewSql(String tableName, String tableType) {
		String sql = "SHOW CREATE TABLE " + quoteIdentifier(tableName);
		List<Map<String,Object>> listObj = jdbcTemplate.queryForList(sql);
		// SHOW CREATE TABLE reports the DDL under the column Create View for a view and Create
		// Table otherwise, so the key is picked from whichever the first row holds; an empty
		// result makes get(0) throw.
		String key = listObj.get(0).containsKey("Create View") ? "Create View" : "Create Table";
		// When the driver returns the DDL as a Clob it is read into a String; a read failure is
		// logged and yields null.
		if (listObj.get(0).get(key) instanceof java.sql.Clob) {
			try {
				return StringUtil.clobToString((Clob)listObj.get(0).get(key));
			} catch (SQLException | IOException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}else {
			return listObj.get(0).get(key).toString();
		}
	}

	private String quoteIdentifier(String identifier) {
		// Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`.
		return "`" + StringUtil.nullToEmpty(identifier).replace("`", "``") + "`";
	}

	@Override
	public String getPlSqlPage(PlsqlParameter param) {
		long times = System.currentTimeMillis();
		Base64.Decoder base64 = Base64.getMimeDecoder();
		String xml = "";
		int status = 1, tot = 0, p = 0;
		String msg = "", columns = "rno,";
		try {
			// The query arrives MIME-Base64 encoded over URL-encoded UTF-8 text; decoding in that
			// order recovers the SQL.
			String sql = java.net.URLDecoder.decode(new String(base64.decode(param.getSql())), "utf-8");
			//得到字段
			SqlRowSetMetaData me = jdbcTemplate.queryForRowSet(sql).getMetaData();
			// Column names come from the row set metadata, after the synthetic rno column that the
			// paged query adds as its first column.
			String[] column = me.getColumnNames();
			for (String c : column) {
				columns += c + ",";
			}
			// columns always ends with a comma at this point because it starts as rno, so the
			// trailing comma is dropped.
			if (columns.length() > 0) {
				columns = columns.substring(0, columns.length() - 1);
			}
			String countsql = "select count(*)   from (" + sql + ") p ";
			//总数
			tot = jdbcTemplate.queryForObject(countsql,Integer.class);
			// Ceiling division for the page count: 25 rows with page size 10 gives 2 full pages
			// and remainder 5, so totalPages is 3. A page size of 0 throws ArithmeticException,
			// which becomes a failure page.
			int u = tot % param.getPageSize();
			p = tot / param.getPageSize();
			if (u > 0) {
				p++;
			}
			// MySQL LIMIT offset,count: page 3 of size 10 skips 20 rows and takes 10. Here rno is
			// filled with an empty string, not a row number.
			sql = "select '' rno,p.* from  ("+sql+")   p  "+
					" LIMIT "+((param.getPageOn()-1)*param.getPageSize())+", "+param.getPageSize();
			List<Map<String,Object>> dataList = jdbcTemplate.queryForList(sql);

			String[] colnames = columns.split(",");
			try {
				for (Map<String,Object>  obj : dataList) {
					xml +="	<data>\n";
					for (int j = 0; j < colnames.length; j++) {
						// Each row becomes a data element with one CDATA child per column; values
						// are looked up by the exact column name, and null becomes empty.
						xml +="		<" + colnames[j].trim() + "><![CDATA["+StringUtil.nullToEmpty(obj.get(colnames[j].trim()))+"]]></" + colnames[j].trim() + ">\n";
					}
					xml +="	</data>\n";
				}
			} catch (RuntimeException e) {
				log.error(e.getMessage(), e);
				throw   e;
			}
		} catch (Exception e) {
			// Any failure, from decoding through rendering, returns a status 0 page whose msg is
			// the Base64 of the exception text, with no totals or rows.
			status = 0;
			msg = Base64.getMimeEncoder().encodeToString((e.toString()).getBytes());
			xml = "<page  status = \"" + status + "\" msg = \"" + msg + "\" >\n  </page>";
			return xml;
		}

		long timee = System.currentTimeMillis();
		// On success the rows are wrapped in a page element carrying status 1, the total row
		// count, the comma-joined column list, the elapsed milliseconds since the method began and
		// the page count.
		xml = "<page  status = \"" + status + "\" msg = \"" + msg + "\"  totals=\"" + tot + "\" columns = \"" + columns
				+ "\" time=\"" + (timee - times) + "ms\" totalPages=\"" + p + "\">\n  " + xml + "</page>";
        return xml;
	}

	@Override
	public String getSourceByName(String name) {
		return super.getSourceByName(name);
	}

	@Override
	public String deleteOrUpdateBySql(PlsqlParameter param) throws IOException {
		return super.deleteOrUpdateBySql(param);
	}

}
