/*
 * Builds and runs Xugu statements for form records, tagging inherited SQL builders with "XG": a
 * permission filter fragment, single and batch inserts, updates, primary-key reads and paged
 * lookups. Single-row inserts and updates bind the form map as named parameters through
 * namedTemplate, while batch inserts are joined into one script for jdbcTemplate. The form-level
 * update fills checkbox defaults, applies formulas and optionally saves kept columns before
 * delegating to the table-level update, and returns both the outcome and the final map. Table and
 * key names are looked up through tableService on each call.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

/**
 * 虚谷数据库
 */
public class XuguFormData extends BaseFormData  {

	/**
	 * 获取权限的fileter，只有这里的保持有所不同
	 */
	@Override
	public String getFilePermissionSqlStr(Long moduleId,Long tableId,Long keyId,User user,int permissionType){
		// Result is an exists clause over a union all of a direct user grant (object_type 0) and a
		// department grant (object_type 1), with the ids concatenated as numbers.
		String filePermissionSqlStr=" exists (select 1 from sys_file_permission_detail as per "
				+ "where per.module_id="+moduleId+" and per.table_id="+tableId+" and per.key_id="+keyId+" and per.permission_type="+permissionType+" "
				+ "and per.object_type=0 and object_id="+user.getUserId();
		
		// The department branch builds the prefix pattern with concat; e.g. user code '0102'
		// matches a grant on '01' since '0102' like '01%'. Quotes in the code are doubled, and the
		// closing parenthesis ends the exists.
		filePermissionSqlStr+=" union all select 1 from sys_file_permission_detail as per,sys_dept as dp "
				+ "where per.object_id = dp.dept_id and per.module_id="+moduleId+" "
				+ "and per.table_id="+tableId+" and per.key_id="+keyId+" and per.permission_type="+permissionType+" and per.object_type=1 "
				+ "and '"+String.valueOf(user.getDept().getDeptCode()).replace("'", "''")+"' like concat(dp.dept_code,'%'))";

		return filePermissionSqlStr;
	}	
			
	@Override
	public Long insert(Long tableId, Map<String, Object> formData) {
		String ssql = getInsertSql(tableId, formData, false,"XG");
		
		Table table=tableService.getTableById(tableId);
		String primaryKey=table.getPrimaryKey();
		
		Long primaryKeyValue=null;
		// The key is taken from the map only when non-null and non-empty; non-numeric text makes
		// parseLong throw.
		if(!"".equals(StringUtil.nullToEmpty(formData.get(primaryKey)))) {
			primaryKeyValue=Long.parseLong(formData.get(primaryKey)+"");
		}
			
		int count = namedTemplate.update(ssql.toString(), formData);			
		
		// If no key was supplied or it is 0 and one row was inserted, the key is read back with
		// select @@IDENTITY.
		if((primaryKeyValue==null || primaryKeyValue==0) && count==1) {
			ssql = "select @@IDENTITY as keyId";			
			primaryKeyValue=Long.parseLong(jdbcTemplate.queryForList(ssql).get(0).get("keyId").toString());
			
		}
		return primaryKeyValue;
	}

	@Transactional
	@Override
	public void insertBatchData(Long tableId,List<Map<String, Object>> formDataList) {

		// Non-empty statements are joined with ';' and run in one execute, so the transactional
		// proxy commits or rolls back the batch as a whole.
		StringBuffer ssqlBatch = new StringBuffer();
		for(Map<String, Object> formData:formDataList)
		{
			String ssql = getInsertSqlWithValue(tableId, formData, false,"XG");
			if(!"".equals(ssql)) {
				ssqlBatch.append(ssql+";");
			}
		}
		
		 jdbcTemplate.execute(ssqlBatch.toString());
	}
	
	@Transactional
	@Override
	public void insertBatchDataWithPrimaryValue(Long tableId, List<Map<String, Object>> formDataList) {
		StringBuffer ssqlBatch = new StringBuffer();
		for(Map<String, Object> formData:formDataList)
		{
			// Identical to insertBatchData apart from the true primary-value flag.
			String ssql = getInsertSqlWithValue(tableId, formData, true,"XG");
			if(!"".equals(ssql)) {
				ssqlBatch.append(ssql+";");
			}
		}
		
		 jdbcTemplate.execute(ssqlBatch.toString());
		
	}
	
	@Override
	public Long insertWithPrimaryValue(Long tableId, Map<String, Object> formData) {
		// Only the true flag differs from insert; key handling afterwards matches.
		String ssql = getInsertSql(tableId, formData, true,"XG");
		
		Table table=tableService.getTableById(tableId);
		String primaryKey=table.getPrimaryKey();
		
		Long primaryKeyValue=null;
		if(!"".equals(StringUtil.nullToEmpty(formData.get(primaryKey)))) {
			primaryKeyValue=Long.parseLong(formData.get(primaryKey)+"");
		}
		
		int count = namedTemplate.update(ssql.toString(), formData);
		if((primaryKeyValue==null || primaryKeyValue==0) && count==1) {
			ssql = "select @@IDENTITY as keyId";			
			primaryKeyValue=Long.parseLong(jdbcTemplate.queryForList(ssql).get(0).get("keyId").toString());
		}
		
		return primaryKeyValue;
	}

	@Override
	public String delete(String tableName, String keyName, String ids) {
		return null;
	}

	@Override
	public Map<String, Object> update(Form form, Map<String, Object> formData,Long keyId) {
		
		List<FormColumn> formColumnList=formColumnService.getFormColumnListByFormId(form.getFormId());
		//取得复选框的字段信息
		List<FormColumn> checkBoxFormColumnList = formColumnList.stream().filter( s-> s.getControlType().equals("checkboxs")).collect(Collectors.toList());
		for(FormColumn checkBoxformColumn:checkBoxFormColumnList) {
			// A missing checkbox value becomes an empty string so the column is present when the
			// update SQL is built.
			if(formData.get(checkBoxformColumn.getColumnName())==null) {
				formData.put(checkBoxformColumn.getColumnName(), "");
			}
		}
		
		// Formulas see the checkbox defaults, and the map they return is the one saved and
		// returned.
		formData=this.getFormulaValue(formColumnList, formData);

		//强制保存没有显示的列的值
		if(form.getEnableKeepColumnData()!=null && form.getEnableKeepColumnData()) {
			this.saveKeepColumnDataList(form.getFormId(),formColumnList,formData);
		}
		
		Map<String,Object> result=new HashMap<String,Object>();
		
		boolean updateResult=this.update(form.getMainTableId(), formData,keyId);
		
		result.put("updateResult", updateResult);
		result.put("formData", formData);
		
		return result;
	}

	@Override
	public Boolean update(Long tableId, Map<String, Object> formData,Long keyId) {
		
		String ssql = getUpdateSql(tableId, formData, keyId,"XG");
		
		// Succeeds when at least one row was updated.
		int updateCount = namedTemplate.update(ssql, formData);
		 
		 return updateCount>0;
	}
			
	@Override
	public Map<String, Object> getDataByPrimaryKey(Long tableId, Long keyId) {
		Map<String, Object> formData=null;
		
		Table table=tableService.getTableById(tableId);
		String tableName=table.getTableName();
		String primaryKeyName=table.getPrimaryKey();
		String ssql="select * from "+tableName+" where "+primaryKeyName+"="+keyId;
		
		// queryForMap needs exactly one matching row, otherwise Spring throws.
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
		
		// Enabling other tables swaps in the form's column list, appends its tables as a comma
		// join and ands its relation SQL onto the key condition.
		if(form.getEnableOtherTables()!=null && form.getEnableOtherTables()) {
			getFields=form.getSelectColumnsName();
			if(form.getOtherTablesName()!=null && !"".equals(form.getOtherTablesName())) {
				//获取其它表
				tableName=tableName+","+form.getOtherTablesName();				
			}
			
			if(form.getRelationSql()!=null && !"".equals(form.getRelationSql())) {
				//添加数据关联的SQL
				sqlWhere=sqlWhere+" and "+form.getRelationSql();
			}
		}
		
		String ssql="select "+getFields+" from "+tableName+" where "+sqlWhere;
		
		formData=jdbcTemplate.queryForMap(ssql);
		return formData;
	}
	
	@Override
	public List<Map<String, Object>> getDataBySqlWhere(String tableName, String sqlWhere) {
		String ssql="select * from "+tableName+" where "+sqlWhere;
		
		List<Map<String, Object>> formDataList=jdbcTemplate.queryForList(ssql);
		return formDataList;
	}

	@Override
	public DataTableVO<Map<String, Object>> selectResource(FormColumn formColumn, PagedSortedAndFilteredInputDto pageInput) {
		// Zero-based offset; page 3 with 10 rows gives 20.
		Integer startIndex=(pageInput.getPage()-1)*pageInput.getRows();
		StringBuffer ssql=new StringBuffer();
		ssql.append("select "+formColumn.getTargetColumnNames()+" from "+formColumn.getTargetTableName());
		//搜索查询
		List<Object> searchParams=new ArrayList<Object>();
		String searchText=pageInput.getSearchText();
		if(searchText!=null && searchText!="") {
			String[] formColumnNameArray=formColumn.getTargetColumnNames().split(",");
			ssql.append(" where 1=1 and ");
			// One like ? per target column, ored together, each bound to the trimmed text wrapped
			// in %.
			for(Integer i=0;i<formColumnNameArray.length;i++) {
				String formColumnName=formColumnNameArray[i];
				if(i==formColumnNameArray.length-1) {
					ssql.append(formColumnName+" like ?");
				}else {
					ssql.append(formColumnName+" like ? or ");
				}
				searchParams.add("%"+searchText.trim()+"%");
			}
		}
		
		//计算总数
		List<Map<String,Object>> dataTemp=jdbcTemplate.queryForList(ssql.toString(), searchParams.toArray());
		
		// Paging uses limit offset,count; page 3 with 10 rows appends limit 20,10, and this runs
		// after the unpaged query so the total counts every match.
		ssql.append(" limit "+startIndex+","+(pageInput.getRows()));
		
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		try {
			data=jdbcTemplate.queryForList(ssql.toString(), searchParams.toArray());			
		}catch(Exception e) {
			throw e;
		}
		
		DataTableVO<Map<String,Object>> dto= new DataTableVO<Map<String,Object>>();
		// The total is the size of the full unpaged list.
		dto.setTotal(dataTemp.size());
		dto.setRows(data);
		
		return dto;
	}
	
}
