/*
 * Carries out BaseFormData's form operations with "PG" passed to the inherited SQL builders,
 * executing through jdbcTemplate for literal SQL and namedTemplate for parameters bound from form
 * maps. Single-row inserts return the supplied primary key or one read back after the insert.
 * Batch inserts concatenate per-row statements into one transactional execute. A permission check
 * yields a WHERE fragment for other queries to embed, and lookup paging numbers rows with
 * ROW_NUMBER() in a subquery.
 */
package com.selvetec.wcp.engine.form;

import com.alibaba.fastjson.JSON;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public class PostgresqlFormData extends BaseFormData {

	@Override
	public String getFilePermissionSqlStr(Long moduleId, Long tableId, Long keyId, User user, int permissionType) {
		
		// Ids go into the SQL text directly, and only the first header row for the record is
		// examined.
		List<Map<String, Object>> permissionList = getDataBySqlWhere("SYS_FILE_PERMISSION", " MODULE_ID = "+moduleId+" and TABLE_ID = "+tableId+" and KEY_ID = "+keyId);
		if(permissionList!=null&&permissionList.size()>0){//有配置权限
			Map<String, Object> permissionMap = permissionList.get(0);
			//1是否仅被分配的人员可查看修改
			if("1".equals(StringUtil.nullToEmpty(permissionMap.get("CHECK_ONLY")))){
				//1先判断个人是否有该权限功能 人员
				List<Map<String, Object>> permissionDetailList = getDataBySqlWhere("sys_file_permission_detail", " MODULE_ID = "+moduleId+" and TABLE_ID = "+tableId+" and KEY_ID = "+keyId+" and  permission_type="+permissionType+" and object_type=0 and object_id="+user.getUserId());
				// When no personal grant exists, a department grant counts if its code prefixes
				// the user's department code, which is bound as a parameter.
				if(permissionDetailList==null||permissionDetailList.size()==0){
					//部门
					permissionDetailList = jdbcTemplate.queryForList(" select 1 from sys_file_permission_detail per,sys_dept dp where per.object_id = dp.dept_id and per.module_id="+moduleId+" and per.table_id="+tableId+" and per.key_id="+keyId+" and per.permission_type="+permissionType+" and per.object_type=1 and ? like concat(dp.dept_code,'%')", String.valueOf(user.getDept().getDeptCode()));
				}
				// Returns an always-false condition so the caller's query returns nothing.
				if(permissionDetailList==null||permissionDetailList.size()==0){
					return " 1=2 ";
				}
			}
			// The EXISTS subquery is opened here and closed at the end of the next line; the
			// user's department code is embedded as a literal escaped by quoteLiteral.
			String filePermissionSqlStr =" exists (select 1 from sys_file_permission_detail per where per.module_id="+moduleId+" and per.table_id="+tableId+" and per.key_id="+keyId+" and per.permission_type="+permissionType+" and per.object_type=0 and object_id="+user.getUserId();
			// 部门
			filePermissionSqlStr += " union all select 1 from sys_file_permission_detail per,sys_dept dp where per.object_id = dp.dept_id and per.module_id="+moduleId+" and per.table_id="+tableId+" and per.key_id="+keyId+" and per.permission_type="+permissionType+" and per.object_type=1 and '"+quoteLiteral(user.getDept().getDeptCode())+"' like concat(dp.dept_code,'%'))";
			return filePermissionSqlStr;
		}else{
			// A record without a permission header is denied outright.
			return " 1=2 ";
			
		}
		
	}
	
	@Override
	public Long insert(Long tableId, Map<String, Object> formData) {
		
		// Passes false as the builder flag; insertWithPrimaryValue passes true.
		String ssql=getInsertSql(tableId,formData,false,"PG");
		System.err.println(JSON.toJSONString(ssql.toString()));
		System.err.println(JSON.toJSONString(formData));

		Table table=tableService.getTableById(tableId);
        String primaryKey=table.getPrimaryKey();//主键名称
        Long primaryKeyValue=null;
        // A blank or null key leaves primaryKeyValue null, and any other text must parse as a
        // Long.
        if(!"".equals(StringUtil.nullToEmpty(formData.get(primaryKey)))){
        	primaryKeyValue=Long.parseLong(formData.get(primaryKey)+"");
        }
        int count =namedTemplate.update(ssql.toString(), formData);
        // Only a missing or zero key combined with a one-row insert triggers the identity
        // read-back.
        if((primaryKeyValue==null || primaryKeyValue==0) && count==1){
        	ssql="select @@IDENTITY as keyId";
    		primaryKeyValue = Long.parseLong(jdbcTemplate.queryForList(ssql).get(0).get("keyId").toString());
        }
        return primaryKeyValue;
	}

	
	@Override
	@Transactional
	public void insertBatchData(Long tableId, List<Map<String, Object>> formDataList) {
		
		StringBuffer ssqlBatch=new StringBuffer();
		
		for (Map<String, Object> formData : formDataList) {
			// Row values are written into the statement text rather than bound; blank results are
			// dropped.
			String ssql=getInsertSqlWithValue(tableId,formData,false,"PG");
			if(!"".equals(ssql)){
				ssqlBatch.append(ssql+";");
			}
		}
		
		// One execute call runs every semicolon-separated statement inside the surrounding
		// transaction.
		jdbcTemplate.execute(ssqlBatch.toString());
		
	}


	@Override
	@Transactional
	public void insertBatchDataWithPrimaryValue(Long tableId, List<Map<String, Object>> formDataList) {
		
		StringBuffer ssqlBatch=new StringBuffer();
		
		for (Map<String, Object> formData : formDataList) {
			String ssql=getInsertSqlWithValue(tableId,formData,true,"PG");
			if(!"".equals(ssql)){
				ssqlBatch.append(ssql+";");
			}
		}
		
		jdbcTemplate.execute(ssqlBatch.toString());
		
	}


	@Override
	public Long insertWithPrimaryValue(Long tableId, Map<String, Object> formData) {
		
		String ssql=getInsertSql(tableId,formData,true,"PG");
		
		Table table=tableService.getTableById(tableId);
        String primaryKey=table.getPrimaryKey();//主键名称
        Long primaryKeyValue=null;
        if(!"".equals(StringUtil.nullToEmpty(formData.get(primaryKey)))){
        	primaryKeyValue=Long.parseLong(formData.get(primaryKey)+"");
        }
        // Returns the caller's key or the read-back key under the same conditions as insert.
        int count =namedTemplate.update(ssql.toString(), formData);
        if((primaryKeyValue==null || primaryKeyValue==0) && count==1){
        	ssql="select @@IDENTITY as keyId";
    		primaryKeyValue = Long.parseLong(jdbcTemplate.queryForList(ssql).get(0).get("keyId").toString());
        }
        
        return primaryKeyValue;
		
	
		
	}

	@Override
	public String delete(String tableName, String keyName, String ids) {
		// Does nothing and returns null.
		return null;
	}

	/**
	 * 修改数据
	 * @param tableId
	 */
	@Override
	public Boolean update(Long tableId, Map<String,Object> formData,Long keyId) {
		/* 动态sql */
		String ssql=getUpdateSql(tableId,formData,keyId,"PG");
		
		// The returned boolean is true when one or more rows were updated.
		int updateCount = namedTemplate.update(ssql, formData);

		return updateCount>0;
	
	}
	
	@Override
	public Map<String, Object> getDataByPrimaryKey(Long tableId, Long keyId) {

		Map<String, Object> formData=null;
		
		Table table=tableService.getTableById(tableId);
		String tableName=table.getTableName();
		String primaryKeyName=table.getPrimaryKey();
		
		// keyId is concatenated unquoted, so a null key produces "=null" and matches no row.
		String ssql="select * from "+tableName+" where "+primaryKeyName+"="+keyId;
		
		// Throws unless exactly one row comes back.
		formData=jdbcTemplate.queryForMap(ssql);

		return formData;
	}

	@Override
	public Map<String, Object> getDataByPrimaryKey(Form form,Long keyId) {

		Map<String, Object> formData=null;
		Table table=tableService.getTableById(form.getMainTableId());
		String tableName=table.getTableName();
		String getFields="*";
		String primaryKeyName=table.getPrimaryKey();
		String sqlWhere=primaryKeyName+"="+keyId;
		
		// Only an explicit TRUE from getEnableOtherTables switches to the form's column list,
		// extra FROM tables and relation condition.
		if(form.getEnableOtherTables()!=null&&form.getEnableOtherTables()){
			getFields=form.getSelectColumnsName();
			if(form.getOtherTablesName()!=null&&!"".equals(form.getOtherTablesName())){
				tableName=tableName+","+form.getOtherTablesName();
			}
			if(form.getRelationSql()!=null&&!"".equals(form.getRelationSql())){
				sqlWhere+=" and "+form.getRelationSql();
			}
		}
		String ssql="select "+getFields+" from "+tableName+" where "+sqlWhere;
		formData=jdbcTemplate.queryForMap(ssql);

		return formData;
	}
	
	@Override
	public List<Map<String, Object>> getDataBySqlWhere(String tableName, String sqlWhere) {

		List<Map<String, Object>> formDataList=null;
		
		// Selects every column of rows matching the caller's raw condition.
		String ssql="select * from "+tableName+" where "+sqlWhere;
		formDataList=jdbcTemplate.queryForList(ssql);

		return formDataList;
	}


	@Override
	public DataTableVO<Map<String, Object>> selectResource(FormColumn formColumn, PagedSortedAndFilteredInputDto pageInput) {
		//将分页信息封装
		Integer startIndex=(pageInput.getPage()-1)*pageInput.getRows();
		StringBuffer ssql=new StringBuffer();
		List<Object> params=new ArrayList<Object>();
		ssql.append("select * from (" );
		// ROW_NUMBER() OVER () assigns RN inside the subquery so that the outer WHERE can filter
		// on it.
		ssql.append("select " + formColumn.getTargetColumnNames() + ", ROW_NUMBER() OVER () AS RN from " + formColumn.getTargetTableName());
		//模糊查询
		String searchText = pageInput.getSearchText();
		if(searchText!=null && !"".equals(searchText)) {
			String[] formColumnNameArray = formColumn.getTargetColumnNames().split(",");
			ssql.append(" where 1=1 and ");
			// Builds an OR chain with one bound %text% parameter per listed column; the trimmed
			// search text is used.
			for(Integer i = 0; i < formColumnNameArray.length; i++) {
				String formColumnName = formColumnNameArray[i];
				if(i == (formColumnNameArray.length - 1)) {
					ssql.append(formColumnName + " like ?");
				} else {
					ssql.append(formColumnName + " like ? or ");
				}
				params.add("%" + searchText.trim() + "%");
			}
		}
		ssql.append(") tt ");
		
		// Total rows come from running the query before the page range is added.
		List<Map<String, Object>> dataTemp = jdbcTemplate.queryForList(ssql.toString(), params.toArray());
		
		// With offset 15 and 15 rows, this selects RN 16 through 30.
		ssql.append(" where RN between "+(startIndex+1)+" and "+(startIndex+pageInput.getRows()));
		//执行sql，返回结果
		List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
		try {
			data = jdbcTemplate.queryForList(ssql.toString(), params.toArray());
		} catch (Exception e) {
			throw e;
		}
		DataTableVO<Map<String, Object>> dto=new DataTableVO<>();
		dto.setTotal(dataTemp.size());
		dto.setRows(data);
		return dto;
	}

	private static String quoteLiteral(String value) {
		// Null input yields the text "null"; embedded single quotes are doubled.
		return String.valueOf(value).replace("'", "''");
	}


}
