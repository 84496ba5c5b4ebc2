/*
 * Serves the Oracle variant of the SQL console service. It lists stored objects of one type and
 * the table comments from the user's data dictionary, fetches DDL through dbms_metadata, reads
 * program source and pages a caller-supplied query into an XML string. Paging runs the decoded
 * query three times, for column names, for the total count and for a rownum window, and
 * getXmlListPlSql then renders the rows of that window. Map lookups use upper-case keys, which
 * matches how Oracle reports unquoted column names.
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
 * 功能描述:数据库类型为oracle的sql处理
 *
 */
@Slf4j
@Service
public class PlsqlServiceOracleImpl extends PlsqlServiceImpl {

    @Autowired
    private JdbcTemplate jdbcTemplate;
	
	@Override
	public String getProceXml(String type) {
		// Produces one XML item per object of the given type, holding its name in the lable
		// attribute and its validity status; the type string is also copied into each item's
		// objectType attribute.
		String sql = "select object_name,status from user_objects where object_type=? order by object_name ";		
		List<Map<String,Object>> listObj = jdbcTemplate.queryForList(sql, type);
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		for(Map<String,Object> obj :listObj)
		{
			 sb.append( "<item  lable=\""+StringUtil.nullToEmpty(obj.get("OBJECT_NAME"))+"\"  status = \""+StringUtil.nullToEmpty(obj.get("STATUS"))+"\"   objectType=\""+type+"\"  />"
			 		);
		}
		return sb.toString();
	}

	@Override
	public List<Map<String, Object>> getUserComments(String tableType) {
		StringBuffer sb = new StringBuffer();
		List<Object> args = new ArrayList<>();
		sb.append(" select t.table_name,t.table_type,t.comments from user_tab_comments t where 1=1 ");
		// A null or empty tableType lists all types; otherwise the type is bound as a query
		// parameter.
		if(!"".equals(StringUtil.nullToEmpty(tableType))){
			sb.append(" and t.table_type = ? ");
			args.add(tableType);
		}
		sb.append(" order by table_type,table_name ");
		return jdbcTemplate.queryForList(sb.toString(), args.toArray());
	}

	@Override
	public String getViewSql(String tableName, String tableType) {
		// get_ddl takes the object type first and then the name, and the name is upper-cased to
		// match how Oracle stores unquoted names. A Clob result is read into a String; a read
		// error is logged and yields null.
		String sql="select dbms_metadata.get_ddl(?,upper(?)) V from dual";
		List<Map<String,Object>> listObj = jdbcTemplate.queryForList(sql, tableType, tableName);
		if(listObj.get(0).get("V") instanceof java.sql.Clob) {
			try {
				return StringUtil.clobToString((Clob)listObj.get(0).get("V"));
			} catch (SQLException | IOException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}else {
			return listObj.get(0).get("V").toString();
		}
	}

	@Override
	public String getPlSqlPage(PlsqlParameter param) {
		long times = System.currentTimeMillis();
		Base64.Decoder base64 = Base64.getMimeDecoder();
		// This stays null until the rows are rendered, and the closing page tag is appended at
		// that point.
		String xml = null;
		int status = 1, tot = 0, p = 0;
		String msg = "", columns = "rno,";
		try {
			String sql = java.net.URLDecoder.decode(new String(base64.decode(param.getSql())), "utf-8");
			//得到字段
			SqlRowSetMetaData me = jdbcTemplate.queryForRowSet(sql).getMetaData();
			String[] column = me.getColumnNames();
			for (String c : column) {
				columns = columns + c + ",";
			}
			if (columns.length() > 0) {
				columns = columns.substring(0, columns.length() - 1);
			}
			// Counts the rows of the full query, wrapped as an unaliased subquery.
			String countsql = "select count(*) from (" + sql + ")";
			//总数
			tot = jdbcTemplate.queryForObject(countsql,Integer.class);
			// Ceiling division: 25 rows with page size 10 gives 2 with remainder 5, so 3 pages. A
			// page size of 0 throws and leads to a failure page.
			int u = tot % param.getPageSize();
			p = tot / param.getPageSize();
			if (u > 0) {
				p++;
			}
			sql = sqlOracle(sql, param.getPageOn(), param.getPageSize());
			List<Map<String,Object>> listObj = jdbcTemplate.queryForList(sql);
			// The column list includes rno, which sqlOracle fills with rownum, so each data
			// element carries the row's position in the full result.
			xml = getXmlListPlSql(listObj, columns.split(",")) + "</page>";
		} catch (Exception e) {
			status = 0;
			msg = Base64.getMimeEncoder().encodeToString((e.toString()).getBytes());
			xml = "<page  status = \"" + status + "\" msg = \"" + msg + "\" >\n  </page>";
			return xml;
		}

		long timee = System.currentTimeMillis();
		// Success prefixes the rendered rows with a page element carrying status 1, the totals,
		// the columns, the elapsed milliseconds and the page count.
		xml = "<page  status = \"" + status + "\" msg = \"" + msg + "\"  totals=\"" + tot + "\" columns = \"" + columns
				+ "\" time=\"" + (timee - times) + "ms\" totalPages=\"" + p + "\">\n  " + xml;

		return xml;
	}
	
	/**
	 * Builds one data element per row with a CDATA child per column; lookups upper-case the column
	 * name, and a missing or null value becomes empty. Runtime errors are logged and rethrown, so
	 * getPlSqlPage turns them into a failure page.
	 */
	private String getXmlListPlSql( List<Map<String,Object>> objList,String[] colnames) {
		try {
			String xml = "";
			for (Map<String,Object>  obj : objList) {
				xml += "\t<data>\n";
				for (int j = 0; j < colnames.length; j++) {
					xml += "\t\t<" + colnames[j].trim() + "><![CDATA["+StringUtil.nullToEmpty(obj.get(colnames[j].trim().toUpperCase()))+"]]></" + colnames[j].trim() + ">\n";
				}
				xml += "\t</data>\n";
			}
			return xml;
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			throw   e;
		} 
	}
	
	/**
	 * Numbers rows with rownum in an inner query, then keeps rno above (no-1)*count and up to
	 * count*no, so page 2 of size 10 keeps rows 11 to 20. rownum has to be assigned inside,
	 * because filtering rownum above 1 directly returns no rows.
	 */
	private String sqlOracle(String sql, int no, int count) {
		return "select * from (select rownum rno,t.* from (" + sql + ") t) p where p.rno>" + (no - 1) * count
				+ " and p.rno<=" + count * no;
	}

	@Override
	public String getSourceByName(String name) {
		// all_source holds one row per source line; the query is limited to the current schema
		// with the name upper-cased, and the lines are joined in the order the rows come back.
		String sql = " select text from all_source where owner=user and name=upper(?) ";
		List<Map<String,Object>> listObj = jdbcTemplate.queryForList(sql, name);
		StringBuffer sb = new StringBuffer();
		for(Map<String,Object> obj :listObj)
		{
			sb.append(StringUtil.nullToEmpty(obj.get("TEXT")));
		}
		return sb.toString();
	}

	@Override
	public String deleteOrUpdateBySql(PlsqlParameter param) throws IOException {
		return null;
	}

}
