/*
 * Spring MVC controller that manages business table definitions and their columns: it serves the
 * list, edit and picker views, answers JSON paging, lookup and name-uniqueness queries, and
 * handles saving, deleting and choosing a module's main table. Saves enter through saveTab, which
 * routes to save (new metadata plus a physical CREATE) or update (metadata diff plus adding,
 * altering and dropping physical columns); both validate first through regTable and regColumn.
 * Metadata goes through TableService, TableColumnService and ModuleService, while physical DDL
 * goes through IDataDefinition. Physical DDL runs only for tables whose notCreated flag is not
 * true. A module's main-table id, name and key name are kept in step with each table's
 * enableSetMainTable flag by save, update, deleteTable and setMainTable.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SystemTableFields;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.TableAndColumnListVO;
import com.selvetec.wcp.engine.DataSourceConfig;
import com.selvetec.wcp.engine.datadefinition.IDataDefinition;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 业务表管理Controller
 */

@Controller
@RequestMapping("/config/table")
public class TableContorller {

    /**
     * Stores table definition rows; save reads the table id back from the table object after
     * saveTable, so new tables get their id from this call.
     */
    @Autowired
    private TableService tableService;

    @Autowired
    private TableColumnService tableColumnService;

    @Autowired
    private ModuleService moduleService;

    /**
     * 表定义操作接口
     */
    @Autowired
    private IDataDefinition iDataDefinition;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private static final Logger logger = LoggerFactory.getLogger(TableContorller.class);

    /**
     * Table list page, shown only to holders of the table-configuration permission.
     */
    @RequestMapping(value = {"", "index"})
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE")
    public ModelAndView index() throws Exception {
        ModelAndView mav = new ModelAndView("config/table/tableList");
        return mav;
    }

    /**
     * Passes the three ids through to the view unchanged, whether null or not.
     */
    @RequestMapping("/test")
    @RequiresUser
    public ModelAndView test(Long keyId,Long processInstanceId,Long taskId) throws Exception {
        ModelAndView mav = new ModelAndView("config/table/test");
        mav.addObject("keyId",keyId);
        mav.addObject("processInstanceId",processInstanceId);
        mav.addObject("taskId",taskId);
        return mav;
    }

    /**
     * multiSelect defaults to true when absent. The initial tableId comes from getTableList with
     * the same filters (tableIds is a comma-separated id list); it takes the first row under that
     * method's enable_set_main_table descending order, or stays 0 when no table matches.
     */
    @RequestMapping("/selectColumn")
    @RequiresUser
    public ModelAndView selectColumn(String tableIds,Boolean multiSelect,String tableName,Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/table/selectColumn");
        multiSelect = multiSelect == null ? true : multiSelect;
        long tableId=0L;
        List<Table> tableList= (List<Table>) this.getTableList(tableIds,tableName,moduleId);
        if(tableList.size()>0){
            Table tabel=tableList.get(0);
            tableId=tabel.getTableId();
        }
        mav.addObject("tableId",tableId);
        mav.addObject("tableIds",tableIds);
        mav.addObject("tableName",tableName);
        mav.addObject("moduleId",moduleId);
        mav.addObject("multiSelect", multiSelect);
        return mav;
    }

    /**
     * Picker view only; all filtering is left to later getTableList calls made with these values.
     */
    @RequestMapping("/selecTableIndex")
    @RequiresUser
    public ModelAndView selecTableIndex(Boolean multiSelect,Long moduleId,String tableNames,String tableIds) throws Exception {
        ModelAndView mav = new ModelAndView("config/table/selectTable");
        multiSelect = multiSelect == null ? true : multiSelect;
        mav.addObject("multiSelect",multiSelect);
        mav.addObject("moduleId",moduleId);
        mav.addObject("tableIds",tableIds);
        mav.addObject("tableNames",tableNames);
        return mav;
    }


    /**
     * Returns one easyui grid page: total count plus the rows of the requested page, newest
     * create_time first. searchText becomes a LIKE on table_name, and moduleId filters only when
     * it is positive, so null or 0 lists every module.
     */
    @RequestMapping("/getTablePageList")
    @ResponseBody
    @RequiresUser
    public Object getTablePageList(PagedSortedAndFilteredInputDto pageInput,Long moduleId) throws Exception {
        Page<Table> page = new Page<>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Table> queryWrapper = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("table_name", searchText);
        }
        if(moduleId!=null&&moduleId>0){
            queryWrapper.eq("module_id",moduleId);
        }
        queryWrapper.orderByDesc("create_time");
        IPage<Table> tableIPage =tableService.page(page, queryWrapper);
        DataTableVO<Table> dataTable = new DataTableVO<>();
        dataTable.setTotal(tableIPage.getTotal());
        dataTable.setRows(tableIPage.getRecords());
        return dataTable;
    }

    /**
     * Loads an existing table when tableId is positive; otherwise a new Table starts with both
     * flags false so the form opens with them off. isNeedUpper tells the view whether the data
     * source wants upper-case field names.
     */
    @RequestMapping("/editTable")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.SAVE")
    public ModelAndView editTable(Long tableId,Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/table/editTable");
        Table table = null;
        if (tableId != null && tableId > 0L){
            table = tableService.getTableById(tableId);
        } else {
            table = new Table();
            table.setEnableSetMainTable(false);
            table.setNotCreated(false);
        }
        // 若传入模块id,则传入模块id,与模块名称
        if(!StringUtils.isEmpty(moduleId) && moduleId > 0){
            Module module=moduleService.getByIdModule(moduleId);
            mav.addObject("moduleName",module.getModuleName());
            mav.addObject("moduleId",module.getModuleId());
        }
        mav.addObject("table",table);
        mav.addObject("isNeedUpper",DataSourceConfig.checkFieldNameIsNeedUpper());
        return mav;
    }

    /**
     * 保存创建业务表及业务表字段
     * @param input
     * @return
     */
    @RequestMapping(value="/saveTab",produces = "application/json; charset=utf-8",method = RequestMethod.POST)
	@ResponseBody
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.SAVE")
	public Object saveTab(@RequestBody TableAndColumnListVO input,String usedTableName) {
		// Name rule used for tables and columns: either an underscore followed by letters or
		// digits, each optionally followed by one underscore, or a leading letter, then letters or
		// digits separated by single underscores, with an optional trailing underscore. For
		// example "order_item" and "_a1" match, while "1abc", "a__b" and "a-b" do not.
		String reg = "(^_([a-zA-Z0-9]_?)*$)|(^[a-zA-Z](_?[a-zA-Z0-9])*_?$)";
		// The current user is read from the Shiro session attribute "user" and used for the
		// creator fields of new rows.
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User)session.getAttribute("user");
		Table table=input.getTable();
		Long tableId=table.getTableId();
		//若表id为空，则为新增保存新表及新表字段
		if(tableId == null){
			return save(input,reg,user);
		}
		// 当物理表不存在,并且是物理表时，执行创建表
        List<Map<String,Object>> list = iDataDefinition.getTable(usedTableName);
		if(list.size() == 0 && (table.getNotCreated() == null || !table.getNotCreated())){
			return save(input,reg,user);
		}
		// Before the edit is applied, each stored column is checked against the physical table,
		// and missing ones are added so the physical table matches the stored definition before
		// update computes its changes. With notCreated true nothing is collected.
		Table usedtable=tableService.getTableById(tableId);
		List<TableColumn> columnList = tableColumnService.getColumnListByTableId(table.getTableId());
		//已创建表，则补建物理表中缺失的字段
		List<TableColumn> addColumn = new ArrayList<>();//新增字段
		for(int i = 0; i < columnList.size(); i++){
			TableColumn colunm = columnList.get(i);
			List<Map<String,Object>> colunms = iDataDefinition.getColunm(usedTableName,colunm.getColumnName());
			if(colunms.size()==0 && (table.getNotCreated() == null || !table.getNotCreated())){
				addColumn.add(colunm);
			}
		}
		if(addColumn.size()>0){
            iDataDefinition.addTableColumn(usedtable, addColumn);
        }
		//执行修改表及表字段逻辑
		return update(input,reg,user);
	}

    /**
     * 保存创建业务表及业务表字段
     */
    public Object save(TableAndColumnListVO input, String reg, User user){
        Table table=input.getTable();
        List<TableColumn> columnList=input.getColumnList();
        //校验表名
        Object tableError=regTable(table,reg);
        if(tableError!=null){
            return tableError;
        }
        // A non-zero id only arrives from saveTab's missing-physical-table branch, so creator
        // fields are left as stored.
        if(table.getTableId()!=null&&table.getTableId()!=0L){
            table.setModifyTime(new Date());
        }else{
            table.setCreateTime(new Date());
            table.setCreateUserId(user.getUserId());
            table.setCreateUserName(user.getTrueName());
        }
        try{
            boolean res=false;
            //保存表字段新定义的业务表ID
            List<TableColumn> saveColumn=new ArrayList<>();
            // Every column is validated before anything is written, so a bad column name returns
            // an error with no rows saved.
            for(int i=0;i<columnList.size();i++){
                TableColumn column=columnList.get(i);
                Object columnError=regColumn(table,column,reg);
                if(columnError!=null){
                    return columnError;
                }
                // For a new table the id is still null here; it is set again after saveTable has
                // produced it.
                column.setTableId(table.getTableId());
                column.setCreateTime(new Date());
                column.setCreateUserId(user.getUserId());
                column.setCreateUserName(user.getTrueName());
                saveColumn.add(column);
            }
            boolean ret=tableService.saveTable(table);
            for(TableColumn column : saveColumn){
                column.setTableId(table.getTableId());
            }
            res=tableColumnService.saveTableColumn(saveColumn,table.getTableId());
            //判断业务模块的主表是否为空，为空则自动把当前创建的表设置为主表
            Module module = moduleService.getByIdModule(table.getModuleId());
            if(module!=null&&(module.getMainTableId()==null||module.getMainTableId()==0L)) {
                module.setMainTableName(table.getTableName());
                module.setMainTableId(table.getTableId());
                module.setMainTableKeyName(table.getPrimaryKey());
                moduleService.saveModule(module);
                //同时更新下tableId的enableSetMainTable为true,表示有被设置为过主表
                table.setEnableSetMainTable(true);
            }
            // Second save persists the enableSetMainTable flag set just above.
            tableService.saveTable(table);
            // If either save reported false the error is returned, but rows already written above
            // remain, and no physical table is created.
            if(ret && res){
                // 执行创建表
                if(table.getNotCreated() == null || !table.getNotCreated()){
                    iDataDefinition.createTable(table,columnList);
                }
                return new AjaxResponse(table);
            }else{
                return new AjaxResponse(new ErrorInfo("保存失败！"),false);
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
        }
    }


    /**
     * Applies an edit of an existing table: validates it, splits submitted columns into new ones
     * (null id) and changed ones, saves the table and all submitted columns, updates the module's
     * main-table fields when flagged, and deletes listed columns. Physical columns are then added
     * or altered only when both saves succeeded and the table is not notCreated. coTable is read
     * before any write so the DDL layer can compare the old table definition with the new one.
     */
    public Object update(TableAndColumnListVO input, String reg, User user){
        Table table=input.getTable();
        Table coTable=tableService.getTableById(table.getTableId());

        List<TableColumn> columnList=input.getColumnList();
        //被删除了的表字段id数组
        Long[] deleteFields=input.getDeleteFields();
        //校验表名
        Object tableError=regTable(table,reg);
        if(tableError!=null){
            return tableError;
        }
        table.setModifyTime(new Date());
        try{
            boolean res=true;
            //表原来的子表列
            List<TableColumn> columnListMap=tableColumnService.getColumnListByTableId(table.getTableId());
            //保存原来的子表列的名字
            Map<String,String> map=new HashMap<>();
            for(int i=0;i<columnListMap.size();i++) {
                TableColumn column=columnListMap.get(i);
                map.put(column.getColumnName().toUpperCase(),column.getColumnName());
            }
            List<TableColumn> addColumn = new ArrayList<>();//新增字段
            List<TableColumn> upList = new ArrayList<>();//修改字段
            List<TableColumn> coList = new ArrayList<>();//修改前的字段
            List<Long> coListId = new ArrayList<>();//修改字段ID
            List<TableColumn> upCoList = new ArrayList<>();//需保存的字段
            // upCoList receives every submitted column, new or changed; deleted ones arrive
            // separately through deleteFields.
            for(int i=0;i<columnList.size();i++){
                TableColumn column=columnList.get(i);
                Long columnId = column.getColumnId();
                Object columnError=regColumn(table,column,reg);
                if(columnError!=null){
                    return columnError;
                }
                if(columnId==null){
                    //新增业务表字段
                    String str=map.get(column.getColumnName().toUpperCase());
                    if(str!=null){
                        return new AjaxResponse(new ErrorInfo("表字段："+column.getColumnName().toUpperCase()+"已存在！"), false);
                    }
                    column.setTableId(table.getTableId());
                    column.setCreateTime(new Date());
                    column.setCreateUserId(user.getUserId());
                    column.setCreateUserName(user.getTrueName());
                    addColumn.add(column);
                }else{
                    //修改业务表字段
                    column.setModifyTime(new Date());
                    upList.add(column);
                    coListId.add(column.getColumnId());
                }
                upCoList.add(column);
            }
            // ret decides, together with res, whether physical add and alter run later.
            boolean ret=tableService.saveTable(table);

            // Old rows of the changed columns are read before saveTableColumn overwrites them, so
            // coList holds pre-edit values for updateTableColumn.
            if(coListId!=null&&coListId.size()>0){
                QueryWrapper<TableColumn> queryco = new QueryWrapper<>();
                queryco.in("column_id",coListId.toArray());
                coList=tableColumnService.list(queryco);
            }

            // Submitted columns are saved with the table id; res stays true when the list is
            // empty.
            if(upCoList!=null&&upCoList.size()>0){
                //更新表字段
                res=tableColumnService.saveTableColumn(upCoList,table.getTableId());
            }

            //保存表头
            tableService.saveTable(table);
            //设置该表为主表
            if(table.getEnableSetMainTable()){
                // Runs whenever the submitted table carries enableSetMainTable true, rewriting the
                // module's main-table name, id and key name from this table.
                Module module = moduleService.getByIdModule(table.getModuleId());
                module.setMainTableName(table.getTableName());
                module.setMainTableId(table.getTableId());
                module.setMainTableKeyName(table.getPrimaryKey());
                moduleService.saveModule(module);
            }

            // Deleted column rows are read before they are removed, because the physical drop
            // needs their names. The physical drop runs only if the metadata delete returned true,
            // and this step does not depend on ret or res.
            if(deleteFields.length>0){
                //被删除的表字段信息
                QueryWrapper<TableColumn> query = new QueryWrapper<>();
                query.in("column_id",deleteFields);
                List<TableColumn>  delColumn=tableColumnService.list(query);
                //删除业务表字段
                boolean rem=tableColumnService.deleteColumn(deleteFields,table.getTableId());
                if(rem){
                    // 执行删表字段操作
                    if(table.getNotCreated()==null || !table.getNotCreated()){
                        iDataDefinition.deleteTableColumn(table,delColumn);
                    }
                }
            }

            // New columns are added physically before changed ones are altered; notCreated tables
            // get metadata changes only.
            if(ret && res){
                // 执行修改业务表操作
                if(table.getNotCreated() == null || !table.getNotCreated()){
                    if(addColumn.size()>0){
                        iDataDefinition.addTableColumn(table, addColumn);
                    }
                    if(upList.size()>0){
                        iDataDefinition.updateTableColumn(table, coTable, coList, upList);
                    }
                }
                return new AjaxResponse(table);
            }else{
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 校验表名
     */
    public Object regTable(Table table,String reg){
        if(!table.getTableName().matches(reg)){
            return new AjaxResponse(new ErrorInfo("表名只能是字母或下滑线组成,且不能已数字开头！"), false);
        }
        Long tableId=table.getTableId();
        int count=0;
        QueryWrapper<Table> querycount = new QueryWrapper<>();
        if(tableId==null){
            querycount.eq("table_name", table.getTableName());
            count=tableService.count(querycount);
        }else{
            querycount.ne("table_id", tableId).eq("table_name", table.getTableName());
            count=tableService.count(querycount);
        }
        if(count>0){
            return new AjaxResponse(new ErrorInfo("表名:"+table.getTableName()+"已存在！"), false);
        }
        return null;
    }

    /**
     * 校验表字段信息
     */
    public Object regColumn(Table table, TableColumn column, String reg){
        String isPrimary="";
        String columnName = column.getColumnName();
        if(DataSourceConfig.checkFieldNameIsNeedUpper()){
            columnName = columnName.toUpperCase();
        }
        if(!columnName.matches(reg)) {
            return new AjaxResponse(new ErrorInfo("字段名只能是字母，数字或下滑线组成"), false);
        }
        //如果isPrimary为是,则按是处理,否则按否处理
        if("是".equals(column.getIsPrimary())){
            column.setIsPrimary("1");
            isPrimary=column.getColumnName();
            table.setPrimaryKey(isPrimary);
        }else{
            column.setIsPrimary("0");
        }
        if("是".equals(column.getIsNotNull())){
            column.setIsNotNull("1");
        }else{
            column.setIsNotNull("0");
        }
        if("默认（自增长）".equals(column.getIsIdentity())){
            column.setIsIdentity("1");
        }else if("否".equals(column.getIsIdentity())){
            column.setIsIdentity("0");
        }else if("分布式唯一ID".equals(column.getIsIdentity())){
            column.setIsIdentity("2");
        }
        if("是".equals(column.getIsUnique())){
            column.setIsUnique("1");
        }else{
            column.setIsUnique("0");
        }
        if("是".equals(column.getIsNotForQuery())){
            column.setIsNotForQuery("1");
        }else{
            column.setIsNotForQuery("0");
        }
        if("是".equals(column.getForbidBatchUpdate())){
            column.setForbidBatchUpdate("1");
        }else{
            column.setForbidBatchUpdate("0");
        }
        return null;
    }


    /**
     * 查询表名是否唯一
     * @param tableId
     * @param tableName
     * @throws Exception
     */
    @RequestMapping("/countTable")
    @ResponseBody
    public Object countTable(Long tableId,String tableName) throws Exception {
        int count=0;
        boolean falg=true;
        QueryWrapper<Table> querycount = new QueryWrapper<>();
        if(tableId==null){
            querycount.eq("table_name", tableName);
            count=tableService.count(querycount);
        }else{
            querycount.ne("table_id", tableId).eq("table_name", tableName);
            count=tableService.count(querycount);
        }
        if(count>0){
            return false;
        }
        return falg;
    }

    /**
     * 查询表显示名是否唯一
     * @param tableId
     * @param displayName
     * @throws Exception
     */
    @RequestMapping("/countDisplayName")
    @ResponseBody
    public Object countDisplayName(Long tableId,String displayName) throws Exception {
        int count=0;
        boolean falg=true;
        QueryWrapper<Table> querycount = new QueryWrapper<>();
        if(tableId==null){
            querycount.eq("display_name", displayName);
            count=tableService.count(querycount);
        }else{
            querycount.ne("table_id", tableId).eq("display_name", displayName);
            count=tableService.count(querycount);
        }
        if(count>0){
            return false;
        }
        return falg;
    }

    @RequestMapping("/selectColumnListByTableName")
    @ResponseBody
    @RequiresUser
    public Object selectColumnListByTableName(String tableName){
        Table table = tableService.selectTable(tableName);
        try {
            Object columnList = selectColumnList(table.getTableId(),null);
            return columnList;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @RequestMapping("/selectColumnList")
    @ResponseBody
    @RequiresUser
    public Object selectColumnList(Long tableId,PagedSortedAndFilteredInputDto pageInput){
        try {
            tableId=tableId==null?0L:tableId;
            List<TableColumn> columnList = tableColumnService.getColumnListByTableId(tableId);
            if(pageInput!=null) {
                String searchText = pageInput.getSearchText();
                if (!StringUtils.isEmpty(searchText)) {
                    columnList = columnList.stream().filter(column -> column.getDisplayName().contains(searchText)).collect(Collectors.toList());
                }
            }
            // Inverse of regColumn's mapping: codes become "是"/"否" and the isIdentity labels, and
            // an isIdentity outside "0", "1" and "2" stays as stored. Null default value, custom
            // tag and description become "" so the grid shows blanks.
            for(int i=0;i<columnList.size();i++){
                TableColumn column=columnList.get(i);
                if("1".equals(column.getIsPrimary())) {
                    column.setIsPrimary("是");
                }else{
                    column.setIsPrimary("否");
                }
                if("1".equals(column.getIsNotNull())) {
                    column.setIsNotNull("是");
                }else{
                    column.setIsNotNull("否");
                }
                if("1".equals(column.getIsIdentity())) {
                    column.setIsIdentity("默认（自增长）");
                }else if("0".equals(column.getIsIdentity())) {
                    column.setIsIdentity("否");
                }else if("2".equals(column.getIsIdentity())) {
                    column.setIsIdentity("分布式唯一ID");
                }
                if("1".equals(column.getIsUnique())) {
                    column.setIsUnique("是");
                }else{
                    column.setIsUnique("否");
                }
                if(column.getDefaultValue()==null) {
                    column.setDefaultValue("");
                }
                if(column.getCustomTag()==null) {
                    column.setCustomTag("");
                }
                if(column.getColumnDescription()==null) {
                    column.setColumnDescription("");
                }
                if("1".equals(column.getIsNotForQuery())) {
                    column.setIsNotForQuery("是");
                }else{
                    column.setIsNotForQuery("否");
                }
                if("1".equals(column.getForbidBatchUpdate())) {
                    column.setForbidBatchUpdate("是");
                }else{
                    column.setForbidBatchUpdate("否");
                }
            }
            return columnList;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/getTableList")
    @ResponseBody
    @RequiresUser
    public Object getTableList(String tableId,String tableName,Long moduleId) {
        QueryWrapper<Table> query = new QueryWrapper<>();

        if(!StringUtils.isEmpty(tableId)){
            String[] id = tableId.split(",");
            List<String> ids = new ArrayList<>();
            for(int i=0;i<id.length;i++){
                ids.add(id[i]);
            }
            query.in("table_id",ids.toArray());
        }

        if(!StringUtils.isEmpty(tableName)){
            String[] tableNames = tableName.split(",");
            List<String> tableNameList = new ArrayList<>();
            for(int i=0;i<tableNames.length;i++){
                tableNameList.add(tableNames[i]);
            }
            query.in("table_name",tableNameList.toArray());
        }

        if(!StringUtils.isEmpty(moduleId)){
            query.eq("module_id",moduleId);
        }

        query.orderByDesc("enable_set_main_table");
        List<Table> tableList = tableService.list(query);

        return tableList;
    }
    
    /**
     * 删除业务表
     */
    @RequestMapping(value="/deleteTable",produces = "application/json; charset=utf-8",method = RequestMethod.POST)
	@ResponseBody
    @ConfigLog(moduleName = "业务表管理",operateType=OperateType.删除,action="删除业务表信息")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.DELETE")
	public Object deleteTable(@RequestBody ArrayList<Long> idList) {
    	try {
    		QueryWrapper<Table> queryTable = new QueryWrapper<>();
    		queryTable.in("table_id",idList.toArray());
    		List<Table> tableList = tableService.list(queryTable);
    		List<Table> physicalDeleteTableList = new ArrayList<>();
            Module module = null;
    		for(Table table : tableList){
    		    if(module == null || !Objects.equals(module.getModuleId(), table.getModuleId())){
                    module = moduleService.getByIdModule(table.getModuleId());
                }
    			if(module != null && table.getEnableSetMainTable() != null && table.getEnableSetMainTable()){
    			    // 如果主表被删除，则还原模块表定义信息
                    module.setMainTableId(0L);
                    module.setMainTableName("");
                    module.setMainTableKeyName("");
                    moduleService.saveModule(module);
    			}
    			// 不存在物理表不需要删除物理表
    			if(table.getNotCreated() != null && table.getNotCreated()){
    			    continue;
                }
    			physicalDeleteTableList.add(table);
    		}
    		// Deletes by requested id rather than by loaded row, so ids without a stored table
    		// still have their columns removed.
    		for(Long id:idList) {
                tableService.deleteTableById(id);
                tableColumnService.deleteColumnsByTableId(id);
            }
            iDataDefinition.deleteTable(physicalDeleteTableList);
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}


    @RequestMapping(value="/setMainTable",produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "业务表管理",operateType=OperateType.修改,action="修改业务表信息")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.SAVE")
    public Object setMainTable(Long moduleId,Long tableId) {
        try {
            // A fresh Table carrying only the flag is the update value applied to every row of the
            // module.
            Table table=new Table();
            table.setEnableSetMainTable(false);
            UpdateWrapper<Table> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("module_id",moduleId);
            tableService.update(table,updateWrapper);
            table=tableService.getTableById(tableId);
            table.setEnableSetMainTable(true);
            UpdateWrapper<Table> updateWrapperMain = new UpdateWrapper<>();
            updateWrapperMain.eq("table_id",tableId);
            tableService.update(table,updateWrapperMain);
            //同时更新模块的主表信息
            Module module = moduleService.getByIdModule(moduleId);
            module.setMainTableName(table.getTableName());
            module.setMainTableId(table.getTableId());
            module.setMainTableKeyName(table.getPrimaryKey());
            moduleService.saveModule(module);
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }


    /**************************************** 系统列 ******************************************/
    @RequestMapping("selectSystemColumns")
    public ModelAndView selectSystemColumns(){
        ModelAndView mav = new ModelAndView("config/table/systemColumnList");
        return mav;
    }

    @RequestMapping("getSystemColumns")
    @ResponseBody
    @RequiresUser
    public Object getSystemColumns(){
        List<TableColumn> list = SystemTableFields.getColumnList();
        DataTableVO<TableColumn> dataTable = new DataTableVO<>();
        dataTable.setTotal(list.size());
        dataTable.setRows(list);
        return dataTable;
    }
}
