/*
 * Builds and runs list queries for configured views, and deletes and batch-updates their business
 * rows. getBusinessDatas is the main path. It loads the view, its columns and its condition
 * columns, then collects extra where-clauses from getSubtabSqlWhere, getClassificationSqlWhere,
 * getCombinationConditionsSqlWhere, getConditionColumnSql and getAdvancedConditionsSql, and adds
 * data-permission, security-level and search-text filters. It counts and pages the result, then
 * passes each row through getFormulaRows and getOutFormateRows before adding tree-grid fields.
 * deleteBusinessDatas removes or soft-deletes rows, recursing into configured cascade tables
 * before touching the parent row. getConditionColumnDatas supplies the option lists for condition
 * inputs, and getBatchUpdate issues one of four kinds of UPDATE over a list of keys.
 */
package com.selvetec.wcp.engine.view;

import com.fasterxml.jackson.core.type.TypeReference;
import com.selvetec.wcp.common.AuthorizeUtil;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.CustomSqlGuard;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.CascadingDelete;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.NavigationClassification;
import com.selvetec.wcp.data.entity.config.NavigationClassificationColumn;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.data.entity.management.Keyword;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.AdvancedConditionVO;
import com.selvetec.wcp.data.vo.management.BatchUpdateDataVO;
import com.selvetec.wcp.engine.AsyncFulltextIndexBuilder;
import com.selvetec.wcp.engine.DataSourceConfig;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.RuntimeService;
import com.selvetec.wcp.engine.form.IFormData;
import com.selvetec.wcp.service.config.CascadingDeleteService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.NavigationClassificationColumnService;
import com.selvetec.wcp.service.config.NavigationClassificationService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewConditionColumnService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.AttachService;
import com.selvetec.wcp.service.management.KeywordService;
import com.selvetec.wcp.service.management.PermissionDataSettingService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.NoTransactionException;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 基础视图
 */
public abstract class BaseView implements IView {

    /***
     * 数据库模板
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /***
     * 视图服务
     */
    @Autowired
    protected ViewService viewService;

    /***
     * 视图列服务
     */
    @Autowired
    protected ViewColumnService viewColumnService;

    /***
     * 视图条件列服务
     */
    @Autowired
    protected ViewConditionColumnService viewConditionColumnService;

    /***
     * 模块业务
     */
    @Autowired
    protected ModuleService moduleService;

    /***
     * 附件业务
     */
    @Autowired
    protected AttachService attachService;

    /***
     * 表服务
     */
    @Autowired
    protected TableService tableService;

    /***
     * 表列服务
     */
    @Autowired
    protected TableColumnService tableColumnService;

    /***
     * 级联删除配置服务
     */
    @Autowired
    protected CascadingDeleteService cascadingDeleteService;

    /***
     * 业务日志记录工具类
     */
    @Autowired
    protected BusinessLogUtil businessLogUtil;

    /***
     * 全文检索异步索引构建
     */
    @Autowired
    protected AsyncFulltextIndexBuilder asyncFulltextIndexBuilder;

    /***
     * 表单数据接口
     */
    @Autowired
    protected IFormData iFormData;

    /***
     * 关键字服务
     */
    @Autowired
    protected KeywordService keywordService;

    /***
     * 导航归类服务
     */
    @Autowired
    protected NavigationClassificationService classificationService;

    /***
     * 导航归类表字段服务
     */
    @Autowired
    protected  NavigationClassificationColumnService  classificationColumnService;

    /***
     * 模块关联子表
     */
    @Autowired
    protected SubtabService subtabService;

    /***
     * 角色服务
     */
    @Autowired
    protected RoleService roleService;

    /***
     * 用户角色
     */
    @Autowired
    protected RoleUserService roleUserService;

    /***
     * 权限数据条件设定
     */
    @Autowired
    protected  PermissionDataSettingService permissionDataSettingService;

    /***
     * 实例服务
     */
    @Autowired
    protected RuntimeService runtimeService;

    /**
     * 日志记录
     */
    private static final Logger logger = LoggerFactory.getLogger(BaseView.class);

    /**
     * 将文本中的单引号转义，用于拼接到sql字符串常量中
     * @param text 文本
     * @return
     */
    private static String escapeSqlText(String text) {
        // Doubles every single quote so the text can sit inside a SQL string literal, for example
        // O'Neil becomes O''Neil. A null input returns null, and string concatenation by the
        // callers then yields the text null.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * 列名格式
     */
    private static final Pattern SQL_IDENTIFIER = Pattern.compile("[\\p{L}\\p{N}_.`]+");

    /**
     * 排序列名格式(可多个，逗号分隔)
     */
    private static final Pattern SQL_IDENTIFIER_LIST = Pattern.compile("[\\p{L}\\p{N}_.`]+(\\s*,\\s*[\\p{L}\\p{N}_.`]+)*");

    /**
     * 排序方向格式
     */
    private static final Pattern SQL_SORT_ORDER = Pattern.compile("(?i)(asc|desc)(\\s*,\\s*(asc|desc))*");

    /**
     * 比较运算符格式
     */
    private static final Pattern SQL_COMPARE_OPERATOR = Pattern.compile("(?i)[=<>!]{1,2}|(not\\s+)?like");

    /**
     * 判断文本是否为数值
     * @param text 文本
     * @return
     */
    private static boolean isNumeric(String text) {
        // A null input counts as non-numeric, so callers fall back to quoting the value as a
        // string.
        if (text == null) {
            return false;
        }
        try {
            // BigDecimal parsing of the trimmed text accepts forms such as -1.5 or 1E3, and
            // rejects anything with letters or inner spaces with NumberFormatException.
            new BigDecimal(text.trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * 将逗号分隔的主键值转换为sql的in列表
     * @param ids 主键值
     * @return
     */
    private static String toSqlValueList(String ids) {
        // Turns a comma-separated key list into the body of a SQL in-list. Numbers stay bare and
        // other values are quoted and escaped. For example, the input 1, 'a', O'x gives
        // 1,'a','O''x'.
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            String value = id.trim();
            // Surrounding single quotes are stripped only when both ends carry one and the value
            // has at least two characters. A lone quote therefore stays and is escaped as text.
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            if (isNumeric(value)) {
                sb.append(value.trim());
            } else {
                sb.append("'").append(escapeSqlText(value)).append("'");
            }
        }
        return sb.toString();
    }

    /**
     * @param viewId 视图ID
     * @param pageInput 分页
     * @param input 视图条件字段输入查询
     * @param subtabId 模块关联子表ID
     * @param relationTableId 关联表ID
     * @param relationKeyId 关联表Key_id
     * @param classificationTreeIds 分类Id
     * @param classificationTreeTexts 分类文本
     * @param combinationConditions 组合条件
     * @param ids 指定的id查询
     * @return
     * @throws ScriptException
     * @throws NoSuchMethodException
     */
    @Override
    public DataTableVO<Map<String,Object>>  getBusinessDatas(Long viewId
        ,PagedSortedAndFilteredInputDto pageInput
        ,String input
        ,Long subtabId
        ,Long relationTableId
        ,Long  relationKeyId
        ,String classificationTreeIds
        ,String classificationTreeTexts
        ,String combinationConditions
        ,String ids) throws ScriptException,NoSuchMethodException {
        // Passes null for advancedConditions, so the advanced-query step of the full overload is
        // skipped.
        return  getBusinessDatas(viewId
            ,pageInput
            ,input
            ,subtabId
            ,relationTableId
            ,relationKeyId
            ,classificationTreeIds
            ,classificationTreeTexts
            ,combinationConditions
            ,ids
            ,null);
    }

    /**
     * @param viewId 视图ID
     * @param pageInput 表格分页输入对象
     * @param inputObj 条件列数据
     * @param subtabId PC表单-模块子表关联列表页面针对子表Id
     * @param relationTableId PC表单-利用Relation表单子表关联时所需要的父表关联的Id值
     * @param relationKeyId PC表单-利用Relation表单子表关联时所需要的父表关联的Id值
     * @param classificationTreeIds 分类树形ids
     * @param classificationTreeTexts 分类树形文本
     * @param combinationConditions 组合查询条件
     * @param ids 指定的id查询
     * @param advancedConditions 高级查询条件
     * @return
     * @throws ScriptException
     * @throws NoSuchMethodException
     */
    @Override
    public DataTableVO<Map<String,Object>> getBusinessDatas(
        Long viewId
        ,PagedSortedAndFilteredInputDto pageInput
        ,String inputObj
        ,Long subtabId
        ,Long relationTableId
        ,Long  relationKeyId
        ,String classificationTreeIds
        ,String classificationTreeTexts
        ,String combinationConditions
        ,String ids
        ,String advancedConditions) throws ScriptException,NoSuchMethodException {
        // The input is a JSON object keyed by condition-column id, plus id_start and id_end for
        // range columns, as read later by getConditionColumnSql.
        Map<String,Object> conditionColumnIdValues=null;
        if(inputObj!=null){
            conditionColumnIdValues  = JSONUtil.string2Obj(inputObj,new TypeReference<Map<String,Object>>(){});
        }
        View view=null;
        List<ViewColumn> formulaViewColumns=new ArrayList<ViewColumn>();
        List<ViewColumn> outFormatViewColumns=new ArrayList<ViewColumn>();
        List<ViewConditionColumn> viewConditionColumns = null;
        // Nothing is loaded unless viewId is positive. The code below reads view unconditionally,
        // so callers are expected to supply a valid id.
        if(viewId!=null&&viewId>0){
            //视图参数，包括sql的from,where,group，order，列字段等
            view = viewService.getViewById(viewId);
            List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(viewId);
            // Columns are sorted into two lists for post-processing. Content type 1 marks formula
            // columns evaluated after the query, and any non-zero data type marks columns that
            // receive output formatting. A column can land in both lists.
            for(ViewColumn viewColumn : viewColumnList){
                if(viewColumn.getContentType()!=null&&viewColumn.getContentType()==1){
                    formulaViewColumns.add(viewColumn);
                }
                if(viewColumn.getDataType()!=null&&viewColumn.getDataType()!=0)
                {
                    outFormatViewColumns.add(viewColumn);
                }
            }
            viewConditionColumns  = viewConditionColumnService.getViewConditionColumnListByViewId(viewId);
        }
        // Collects the extra conditions from the subtab relation, the classification tree and the
        // combination conditions, joined with " and ". The whole string is appended near the end
        // of the query inside parentheses.
        String sqlWhere="";
        // These key/value pairs feed the ExpressionParser that resolves ${...} placeholders in the
        // classification SQL and in the view's own where text.
        Map<String,String> params = new HashMap<String,String>();
        params.put("moduleId",view.getModuleId().toString());
        params.put("mainTableName",view.getMainTableName());
        params.put("mainTableId",view.getMainTableId().toString());
        //PC端表单中子表关联
        if(relationTableId!=null&&relationKeyId!=null) {
            //当查询条件是0时，表示没有数据时也要保持结构显示，所以需要构建一个条件让它无数据
            if(relationKeyId>0){
                //表
                Table relationTable=tableService.getTableById(relationTableId);
                // The relation ids are recorded only for a positive key, so the parser sees them
                // only when a real parent record exists.
                params.put("relationKeyId",relationKeyId.toString());
                params.put("relationTableId",relationTableId.toString());
                params.put("relationModuleId",relationTable.getModuleId().toString());
                //记录中所有数据
                Map<String,Object> _formData=iFormData.getDataByPrimaryKey(relationTableId,relationKeyId);
                _formData.put("relationKeyId",relationKeyId);
                _formData.put("relationTableId",relationTableId);
                _formData.put("relationModuleId",relationTable.getModuleId());
                sqlWhere=getSubtabSqlWhere(subtabId,_formData);
            }
            else{
                sqlWhere="1<>1";
            }
        }
        //构建表达式
        ExpressionParser parser = new ExpressionParser();
        // params is always a fresh non-empty map at this point. The loop simply copies every entry
        // into the parser.
        if(params!=null&&params.size()>0){
            for(String key : params.keySet()){
                parser.put(key,params.get(key));
            }
        }
        //分类处理
        try {
            // The classification tree ids arrive as a JSON array text. An empty or absent value
            // skips this step.
            if (classificationTreeIds!=null&&!"".equals(classificationTreeIds)) {
                String classSqlWhere=getClassificationSqlWhere(classificationTreeIds,classificationTreeTexts);
                if(!"".equals(classSqlWhere)){
                    // Placeholders are only resolved when the text actually contains ${, so plain
                    // SQL passes through untouched.
                    if(classSqlWhere.contains("${")){
                        classSqlWhere = parser.parsing(classSqlWhere);
                    }
                    if("".equals(sqlWhere)){
                        sqlWhere=classSqlWhere;
                    }
                    else
                    {
                        sqlWhere=sqlWhere+" and "+classSqlWhere;
                    }
                    logger.info("***********sb:"+classSqlWhere);
                }
            }
        }
        catch(Exception ex){
            // Any classification failure is logged and rethrown unchecked, which aborts the whole
            // query rather than returning unfiltered rows.
            logger.error(ex.getMessage(),ex);
            throw new RuntimeException(ex);
        }
        //组合条件处理
        try {
            // Combination conditions are validated inside getCombinationConditionsSqlWhere. Only
            // entries that pass its checks reach the where-clause.
            if (combinationConditions!=null&&!"".equals(combinationConditions)) {
                String conditionsSqlWhere = getCombinationConditionsSqlWhere(combinationConditions);
                if(!"".equals(conditionsSqlWhere)){
                    if("".equals(sqlWhere)){
                        sqlWhere=conditionsSqlWhere;
                    }
                    else {
                        sqlWhere = sqlWhere + " and " + conditionsSqlWhere;
                    }
                    logger.info("***********sb:"+conditionsSqlWhere);
                }
            }
        }
        catch(Exception ex){
            // Failures here also abort the query instead of silently dropping the filter.
            logger.error(ex.getMessage(),ex);
            throw new RuntimeException(ex);
        }
        // sbrSql holds the filtered base query. sbrUnion holds either that query or a union of
        // per-field search copies. sbrLastSql wraps the result as select * from (...) t so that
        // sorting and limits apply to the combined set.
        StringBuffer sbrLastSql = new StringBuffer();
        StringBuffer sbrUnion = new StringBuffer();
        StringBuffer sbrSql=new StringBuffer();
        // The outer select * from ( opener is added only together with the view's select list, so
        // both depend on getSqlSelect being non-empty.
        if(!"".equals(view.getSqlSelect()))
        {
            sbrSql.append("select "+view.getSqlSelect());
            sbrLastSql.append("select * from (");
        }
        if(!"".equals(view.getSqlFrom())) {
            sbrSql.append(" from " + view.getSqlFrom());
        }
        // The constant true predicate lets every later filter be appended uniformly as " and
        // (...)".
        sbrSql.append(" where 1=1");
        if(view.getSqlWhere()!=null&&!"".equals(view.getSqlWhere().trim())) {
            String where=view.getSqlWhere();
            //处理公式
            if(where.contains("${")){
                where = parser.parsing(where);
            }
            // Parentheses keep any or inside the configured where text from widening the filters
            // appended after it.
            sbrSql.append(" and (" + where+")");
        }
        //关联查询条件字段
        if(viewConditionColumns!=null&&conditionColumnIdValues!=null) {
            // Only condition columns with a non-empty input produce SQL, so an all-empty form adds
            // nothing here.
            String conditionColumnSql = getConditionColumnSql(viewConditionColumns, conditionColumnIdValues);
            if(conditionColumnSql!=null&&!"".equals(conditionColumnSql.trim())){
                sbrSql.append(" and (" + conditionColumnSql+")");
            }
        }
        //视图高级查询
        if(advancedConditions!=null) {
            // The main table id is passed so the rule builder can look up column data types for
            // quoting decisions.
            String advancedSql = getAdvancedConditionsSql(advancedConditions,view.getMainTableId());
            if(advancedSql!=null&&!"".equals(advancedSql.trim())){
                sbrSql.append(" and (" + advancedSql+")");
            }
        }
        //指定主键
        if(ids!=null&&!"".equals(ids)){
            // For example, ids 3,5 with id field id appends and (id in (3,5)). The key column
            // comes from the view configuration, not from the request.
            sbrSql.append(" and (" + view.getIdField() + " in (" + toSqlValueList(ids)+"))");
        }
        //求出原始查询条件
        if(sqlWhere!=null&&!"".equals(sqlWhere.trim())){
            // The accumulated relation, classification and combination conditions are applied
            // last, inside their own parentheses.
            sbrSql.append(" and (" + sqlWhere+")");
        }
        //生成自定义sql
        if(pageInput.getCustomSql()!=null&&!"".equals(pageInput.getCustomSql())){
            // The page input carries an encoded fragment. It is decoded, then passed to
            // CustomSqlGuard.validate with the mysql dialect name before being appended.
            String customSql = CustomSqlGuard.decode(pageInput.getCustomSql());
            CustomSqlGuard.validate(customSql, "mysql");
            sbrSql.append(" and (" + customSql+")");
        }

        // The main table, module and session user drive the permission, file-permission and
        // secrecy filters below. The user is read from the Shiro session attribute user.
        Table table =tableService.getTableById(view.getMainTableId());
        Module module =moduleService.getByIdModule(view.getModuleId());
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        //获取登录人信息
        User user = (User)session.getAttribute("user");

        // An empty string here means no permission restriction is applied.
        String dataAuthorizeSql = "";
        //模块是否数据自身主表
        boolean isMainTable = table.getEnableSetMainTable()==null?false:table.getEnableSetMainTable();
        //数据权限
        if(view.getEnableModuleDataAuthorize()!=null&&view.getEnableModuleDataAuthorize()&&isMainTable
            &&module.getEnableDataAuthorize()!=null&&module.getEnableDataAuthorize()
            &&module.getEnableDataItemAuthorize()!=null&&module.getEnableDataItemAuthorize()){
            //查询表数据，看是否设置了条件
            List<String> conditionSqlList = permissionDataSettingService.selectDataConditionSql(module.getModuleId(),user.getUserId(),0);
            //转成authorize条件串
            String conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);
            // A non-empty permission condition is used as given. Otherwise the filter becomes a
            // constant false so that users without a configured rule see nothing.
            if(!"".equals(conditionSql)){
                dataAuthorizeSql = conditionSql;
            }
            else{
                //如果没有设置条件就不显示
                dataAuthorizeSql = " and 1<>1";
            }
            // With file permissions enabled, the first five characters are cut off (the leading "
            // and ") and " or " is appended. For example, " and 1<>1" becomes "1<>1 or " followed
            // by the exists clause, so a per-record grant can still reveal rows.
            if(module.getEnableFilePermission()!=null&& module.getEnableFilePermission()){
                if(!dataAuthorizeSql.equals("")){
                    dataAuthorizeSql=dataAuthorizeSql.substring(5)+" or ";
                }else{
                    dataAuthorizeSql=" and";
                }
                // The exists test matches a grant of permission type 0 on this module, table and
                // row. The key is correlated through mainTableName.idField. Grants come either
                // directly to the user (object type 0) or to a department whose code prefixes the
                // user's department code (object type 1), unioned inside one exists.
                dataAuthorizeSql+=" exists (select 1 from sys_file_permission_detail as per where per.module_id="+view.getModuleId()+" and per.table_id="+view.getMainTableId()
                    +" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0 and per.object_type=0 and object_id="+user.getUserId();
                dataAuthorizeSql+=" union all select 1 from sys_file_permission_detail as per,sys_dept as dp where per.object_id = dp.dept_id and per.module_id="+view.getModuleId()
                    +" and per.table_id="+view.getMainTableId()+" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0"
                    +" and per.object_type=1 and '"+user.getDept().getDeptCode()+"' like concat(dp.dept_code,'%'))";
            }
        }
        if(!dataAuthorizeSql.equals("")){
            // A condition that does not already begin with " and " is wrapped as and (...). The
            // or-combined file-permission text is therefore kept in one group and cannot escape
            // the other filters.
            if(!dataAuthorizeSql.startsWith(" and ")){
                dataAuthorizeSql=" and ("+dataAuthorizeSql+")";
            }
            sbrSql.append(dataAuthorizeSql);
        }
        //模块是否启用数据保密
        if(module.getEnableDataSecret()!=null&&module.getEnableDataSecret()){
            //获取当前登录人的保密等级
            int userSecurityLevel=0;
            if(user.getSecurityLevel()!=null){
                userSecurityLevel=user.getSecurityLevel();
            }
            // Rows without a security code, or with a code no higher than the user's level, are
            // visible. The level defaults to 0 when the user has none. In MySQL's default mode, ||
            // acts as logical OR.
            sbrSql.append(" and (security_code is null || security_code<="+userSecurityLevel+")");
        }
        //默认字段搜索
        if(pageInput.getSearchText()!=null && !"".equals(pageInput.getSearchText().trim())  && view.getDefaultSearchFields()!=null && !"".equals(view.getDefaultSearchFields())){
            // Search text runs the full filtered query once per default search field with a like
            // test, then unions the copies. Union removes duplicates, so a row matching several
            // fields is returned once. For example, fields name,code and text ab give <base> and
            // name like '%ab%' union <base> and code like '%ab%'.
            String[] defaultSearchFieldsArray = view.getDefaultSearchFields().split("\\,");
            String sqlTemp="";
            int i=1;
            String searchText = pageInput.getSearchText().trim();
            //全局文本过滤设置
            if(StringUtils.isNotEmpty(view.getDefaultSearchTextReplace()) && StringUtils.isNotEmpty(searchText) && defaultSearchFieldsArray.length>0)
            {
                // Replacement groups have the form a,b|c;d|e. Every text before the bar is
                // replaced by the text after it before searching. For example, Co.,Corp|Company
                // turns both Co. and Corp into Company. A group without exactly one bar is
                // ignored.
                String[] relpaceGroups = view.getDefaultSearchTextReplace().split(";");
                //循环替换组
                for(String replaceGroup : relpaceGroups){
                    //|号分割
                    String[] groupParts = replaceGroup.split("\\|");
                    if(groupParts.length==2){
                        String[] replaceTexts= groupParts[0].split(",");
                        String targetText = groupParts[1];
                        if(replaceTexts.length>0) {
                            for (String replaceText : replaceTexts) {
                                searchText = searchText.replace(replaceText, targetText);
                            }
                        }
                    }
                }
            }
            for(String defaultSearchField : defaultSearchFieldsArray){
                // The base query is copied as text for each field. The group-by clause is added to
                // each union member, because a single trailing group by would apply only to the
                // last member.
                sqlTemp = sbrSql + " and "+defaultSearchField+" like '%"+escapeSqlText(searchText)+"%'";
                if(StringUtils.isNotEmpty(view.getSqlGroupColumns())) {
                    sqlTemp += " group by " + view.getSqlGroupColumns();
                }
                // " union " goes between members but not after the last one, which is tracked by
                // the 1-based counter i.
                if(i< defaultSearchFieldsArray.length)
                {
                    sbrUnion.append(sqlTemp+" union ");
                }
                else{
                    sbrUnion.append(sqlTemp);
                }
                i++;
            }
        }
        else{
            // Without search text, sbrUnion becomes the same buffer as sbrSql, so the group by
            // below is written into the base query itself.
            sbrUnion = sbrSql;
            if(StringUtils.isNotEmpty(view.getSqlGroupColumns())) {
                sbrUnion.append(" group by " + view.getSqlGroupColumns());
            }
        }
        //求出总数
        String ssqlCount="select count(1) from (" + sbrUnion+") t";
        Integer total = jdbcTemplate.queryForObject(ssqlCount, Integer.class);
        sbrLastSql.append(sbrUnion+") t");
        // A client sort is used only when the column list matches the identifier-list pattern and
        // the order is empty or a list of asc/desc. Otherwise the view's configured order applies.
        // For example, sort name with order desc appends order by name desc.
        if(pageInput.getSort() != null  && !"".equals(pageInput.getSort())
            && SQL_IDENTIFIER_LIST.matcher(pageInput.getSort().trim()).matches()
            && (StringUtils.isEmpty(pageInput.getOrder()) || SQL_SORT_ORDER.matcher(pageInput.getOrder().trim()).matches())) {
            sbrLastSql.append(" order by " + pageInput.getSort() + " " + StringUtils.defaultString(pageInput.getOrder()));
        }
        else if(StringUtils.isNotEmpty(view.getSqlOrder()))
        {
            sbrLastSql.append(" order by " + view.getSqlOrder());
        }
        // A rows or page value of 0 disables the limit even when the view enables pagination. For
        // example, page 3 with 20 rows gives limit 40,20 in MySQL offset,count form.
        if(view.getEnablePagination()) {
            if (pageInput.getRows() != 0 && pageInput.getPage() != 0) {
                Integer pageSize = pageInput.getRows();
                Integer startIndex = (pageInput.getPage() - 1) * pageSize;
                sbrLastSql.append(" limit " + startIndex + "," + pageSize);
            }
        }
        List<Map<String, Object>> rows = null;
        DataTableVO<Map<String,Object>> dto =null;
        //查询数据
        try {
            // The final SQL text is returned with the data, so interface callers can see exactly
            // which query produced the rows.
            rows = jdbcTemplate.queryForList(sbrLastSql.toString());
            dto = new DataTableVO<>();
            dto.setTotal(total);
            //用于接口
            dto.setQuerySql(sbrLastSql.toString());
        }
        catch (Exception ex){
            // Query failures are printed and rethrown unchecked, so no partial DataTableVO is
            // returned.
            ex.getMessage();
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        // Formulas run before formatting, so scripts see raw database values. A column that is
        // both a formula and formatted has its computed result formatted.
        rows=getFormulaRows(formulaViewColumns,rows);
        rows=getOutFormateRows(outFormatViewColumns,rows);
        //树形列表
        if(view.getListStyleType()==4&&!StringUtils.isEmpty(view.getTreeParentColumnName())){
            String parentColumnName = view.getTreeParentColumnName();
            Map<String ,Object> hasChildRows = new HashMap<String,Object>();
            String iconCls = "fa fa-file-o";
            if(!StringUtils.isEmpty(view.getTreeNodeIconCls())){
                iconCls = view.getTreeNodeIconCls();
            }
            // Rows without the parent column are left untouched and get neither state nor icon.
            for(Map<String,Object> map:rows){
                if(map.containsKey(parentColumnName)) {
                    if(map.get(parentColumnName)!=null&&!map.get(parentColumnName).toString().equals("0")){
                        //将每一条数据上面配置父节点列的值赋值到 jquery easyui 树形表格的默认父列编号属性上_parentId值
                        map.put("_parentId", map.get(parentColumnName));
                        hasChildRows.put(map.get(parentColumnName).toString(),true);
                    }
                    //默认展开
                    map.put("state", "open");

                    //设置树形表格节点图标
                    map.put("iconCls", iconCls);
                }
            }
            // A second pass is needed because a parent can appear before its children. Only after
            // all rows are scanned is it known which ids have children and should start closed.
            for(Map<String,Object> map:rows){
                String idField = view.getIdField();
                // The id value is converted with toString, so every row must contain the
                // configured id field with a non-null value.
                if(hasChildRows.containsKey(map.get(idField).toString())){
                    //关闭有子节点数据展开
                    map.put("state","closed");
                }
            }
        }
        dto.setRows(rows);
        return dto;
    }

    /**
     * 根据模块主表关联设置，格式化成sql的where条件
     * @param subtabId 模块关联子表ID
     * @param formData  模块子表关联条件
     * @return
     */
    protected String getSubtabSqlWhere(Long subtabId,Map<String,Object> formData){
        // Without a subtab id there is no relation filter, even when a parent record exists.
        if(subtabId==null){
            return "";
        }
        //模块关联子表配置
        Subtab subtab=subtabService.getSubtabById(subtabId);
        String sqlWhere="";
        try
        {
            // Relation type "0" maps parent fields to child columns pair by pair. Any other type
            // evaluates the subtab's custom SQL expression against the parent record.
            if(subtab.getRelationType().equals("0")){
                //关联字段格式化
                StringBuffer sqlWhereBuffer = new StringBuffer();
                String relationColumns=StringUtil.nullToEmpty(subtab.getRelationColumns());
                String targetColumns=StringUtil.nullToEmpty(subtab.getTargetColumns());
                //根据输入的信息获取表中该字段数据
                if(!"".equals(relationColumns)&&!"".equals(targetColumns)) {
                    // Position i pairs a key in the parent record with a column of this view. For
                    // example, relation org_id,kind and target org,type with parent values 7 and A
                    // give (org='7' and type='A').
                    String[] localModuleFields = subtab.getRelationColumns().split(",");
                    String[] targetModuleFields = subtab.getTargetColumns().split(",");
                    //关联字段与目标字段数量一致时才构建条件
                    if (localModuleFields.length == targetModuleFields.length) {
                        sqlWhereBuffer.append("(");
                        for (Integer i = 0; i < localModuleFields.length; i++) {
                            String localValue = "";
                            // An absent or null parent field throws inside toString. The catch
                            // leaves the value empty, and that pair is skipped.
                            try {
                                localValue = formData.get(localModuleFields[i]).toString();
                            } catch (Exception ex) {
                            }
                            //关联数据为空，则不构建该关联
                            if (!"".equals(localValue)) {
                                if (i == localModuleFields.length - 1) {
                                    sqlWhereBuffer.append(targetModuleFields[i].toString() + "='" + escapeSqlText(localValue) + "'");
                                } else {
                                    sqlWhereBuffer.append(targetModuleFields[i].toString() + "='" + escapeSqlText(localValue) + "' and ");
                                }
                            }
                        }
                        sqlWhereBuffer.append(")");
                    }
                    sqlWhere = sqlWhereBuffer.toString();
                }
            }
            else{
                //自定义SqlExpression
                sqlWhere = subtab.getSqlExpression();
                if(!StringUtils.isEmpty(sqlWhere)) {
                    //构建表达式
                    ExpressionParser parser = new ExpressionParser();
                    // Every parent field is exposed to the expression with null turned into an
                    // empty string. CurModuleId adds the subtab's own module id.
                    for(String key : formData.keySet()){
                        Object value = formData.get(key);
                        if(value==null){
                            value = "";
                        }
                        parser.put(key,value.toString());
                    }
                    //当前模块
                    parser.put("CurModuleId",subtab.getModuleId().toString());
                    sqlWhere = parser.parsing(sqlWhere);
                }
            }
        }
        catch(Exception ex){
            // Errors are only logged, so the caller receives whatever sqlWhere held, usually an
            // empty string, and the query continues without the relation filter.
            logger.error(ex.getMessage(),ex);
        }
        logger.info(sqlWhere);
        return sqlWhere;
    }

    /**
     * 根据导航归类设置，格式化成sql的where条件
     * @param classificationTreeIds 树形Ids
     * @param classificationTreeTexts 树形文本值
     * @return
     */
    protected  String getClassificationSqlWhere(String classificationTreeIds,String classificationTreeTexts){
        try
        {
            // Both arrays may arrive HTML-encoded, so they are unescaped before JSON parsing.
            classificationTreeIds = StringEscapeUtils.unescapeHtml4(classificationTreeIds);
            classificationTreeTexts = StringEscapeUtils.unescapeHtml4(classificationTreeTexts);
            List<String> idList = JSONUtil.string2Obj(classificationTreeIds,ArrayList.class);
            // The last id names the classification configuration, and the earlier ids are the
            // selected nodes. With one id or fewer nothing was picked, so no condition is
            // produced.
            if (null == idList || idList.size() <= 1) {
                //没有点击归类选项
                return  "";
            }
            List<String> textList = JSONUtil.string2Obj(classificationTreeTexts, ArrayList.class);
            NavigationClassification classification = classificationService.getNavigationClassificationById(idList.get(idList.size() - 1));
            StringBuffer sb = new StringBuffer();
            sb.append(" (");
            // Type "0" reads each selected node's own column list, walking from index size-2 down
            // to 0. Every column adds one condition, with " and " before all but the very first.
            // The column #custom_sql# inserts its default value as raw SQL. like wraps the value
            // in %...%, and other operators are written as column, operator, quoted value, for
            // example status='1'.
            if ("0".equals(classification.getClassificationType())) {
                //动态字典
                for (int i = idList.size()-2; i >=0; i--) {
                    List<NavigationClassificationColumn> columnList = classificationColumnService.getListColumnByClassificationId((idList.get(i)));
                    for (int j = 0; j < columnList.size(); j++) {
                        NavigationClassificationColumn classificationColumn = columnList.get(j);
                        String sql = "";
                        if (i < idList.size()-2 || j > 0) {
                            sql = sql + " and ";
                        }
                        if (classificationColumn.getColumnName().equals("#custom_sql#")) {
                            sql = sql + classificationColumn.getDefaultValue();
                        } else {
                            sql = sql + classificationColumn.getColumnName();
                            if ("like".equals(classificationColumn.getSelectCondition())) {
                                sql = sql + " like '%" + classificationColumn.getDefaultValue() + "%'";
                            } else {
                                sql = sql + classificationColumn.getSelectCondition() + "'" +classificationColumn.getDefaultValue() + "'";
                            }
                        }
                        sb.append(sql);
                    }
                }
            } else {
                // Other classification types take their columns from the classification itself. An
                // empty list is logged and yields no condition.
                List<NavigationClassificationColumn> columnList = classificationColumnService.getListColumnByClassificationId((idList.get(idList.size() - 1)));
                if (columnList.size() == 0) {
                    logger.error("**********************：请给二级分类设置对应字段");
                    return "";
                }
                // Intelligence type "0" pairs texts with columns by depth. For example, texts
                // B,A,root give column 0 = 'A' and column 1 = 'B', joined by and. A fixed
                // null-marker text turns into an is null test. There must be at least as many
                // columns as selected levels.
                if ("0".equals(classification.getIntelligenceType())) {
                    int index = 0;
                    //自定义树形菜单
                    for (int i = textList.size() - 2; i >=0; i--) {
                        NavigationClassificationColumn classificationColum = columnList.get(index);
                        if (textList.get(i).equals("空值(NULL)")) {
                            sb.append(classificationColum.getColumnName() + " is null");
                        } else {
                            sb.append(classificationColum.getColumnName() + " = '" + escapeSqlText(textList.get(i))+"'");
                        }
                        if (i>0){
                            sb.append(" and ");
                        }
                        index++;
                    }
                } else if ("1".equals(classification.getIntelligenceType())) {
                    // When keyword type is "1", only the first text is matched exactly against the
                    // first column.
                    if("1".equals(classification.getKeywordType())) {
                        //根据层级
                        NavigationClassificationColumn classificationColum = columnList.get(0);
                        sb.append(classificationColum.getColumnName() + " = '" + escapeSqlText(textList.get(0))+"'");
                    }
                    else{
                        //非根据层级
                        //根据关键字树形菜单
                        Keyword keyword=keywordService.getById(classification.getKeywordId());
                        NavigationClassificationColumn classificationColum = columnList.get(0);
                        String str = "";
                        for (int i = textList.size() - 2; i >=0; i--) {
                            str += keyword.getSeparate()+textList.get(i);
                        }
                        sb.append(classificationColum.getColumnName() + " like '"+escapeSqlText(str)+"%'");
                    }
                } else if ("2".equals(classification.getIntelligenceType())) {
                    //快码树形菜单
                    NavigationClassificationColumn classificationColum = columnList.get(0);
                    // Quick-code trees match the first column against the first id rather than the
                    // display text.
                    sb.append(classificationColum.getColumnName() + " = '" + escapeSqlText(idList.get(0))+"'");
                } else if ("3".equals(classification.getIntelligenceType())) {
                    //id为0时按文本匹配，否则按id匹配
                    NavigationClassificationColumn classificationColum = columnList.get(0);
                    if (idList.get(0).equals("0")) {
                        sb.append(classificationColum.getColumnName() + " = '" + escapeSqlText(textList.get(0))+"'");
                    } else {
                        sb.append(classificationColum.getColumnName() + " = '" +escapeSqlText(idList.get(0)) + "'");
                    }
                }
            }
            // Whatever was built is wrapped as " (...)" so the caller can join it with and.
            sb.append(")");
            return sb.toString();
        }
        catch(Exception ex){
            // Unlike the subtab builder, failures here are rethrown, so a bad classification
            // aborts the query.
            logger.error(ex.getMessage(),ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * 根据组合条件，格式化成sql的where条件
     * @param combinationConditions 是多个条件组合的列表json
     * @return
     */
    protected String getCombinationConditionsSqlWhere(String combinationConditions){
        StringBuffer sqlWhereBuffer = new StringBuffer();
        //重新转换一下符号，前端编码时把双引号编成了&quot;
        List<Map<String, String>> conditions = JSONUtil.string2Obj(combinationConditions.replaceAll("&quot;", "\""), ArrayList.class);
        if (conditions != null && conditions.size() > 0) {
            sqlWhereBuffer.append("(");
            boolean isFirst = true;
            for (Map<String, String> map : conditions) {
                String columnName = map.get("columnName");
                // The operator may also arrive with encoded > and <, which are decoded before the
                // operator check.
                String selectCondition = map.get("selectCondition").replaceAll("&gt;", ">").replaceAll("&lt;", "<").trim();
                String searchValue = escapeSqlText(map.get("searchValue"));
                // An entry is skipped with an error log unless its column matches the identifier
                // pattern and its operator is one or two of = < > ! or an optionally negated like.
                if (columnName == null || !SQL_IDENTIFIER.matcher(columnName.trim()).matches()
                    || !SQL_COMPARE_OPERATOR.matcher(selectCondition).matches()) {
                    logger.error("组合条件字段或条件不合法:" + columnName + " " + selectCondition);
                    continue;
                }
                // isFirst tracks whether any entry has been written, so " and " is placed only
                // between accepted entries.
                if (!isFirst) {
                    sqlWhereBuffer.append(" and ");
                } else {
                    isFirst = false;
                }
                sqlWhereBuffer.append(columnName+" "+selectCondition+" ");
                // like operators wrap the value in %...%, and any other operator compares against
                // the quoted value. For example, name with like and a gives name like '%a%', and
                // age with >= and 3 gives age >= '3'.
                if(selectCondition.toLowerCase().contains("like")){
                    sqlWhereBuffer.append("'%"+searchValue+"%'");
                }
                else{
                    sqlWhereBuffer.append("'"+searchValue+"'");
                }
            }
            // If every entry was rejected, an empty string is returned instead of empty
            // parentheses.
            if (isFirst) {
                return "";
            }
            sqlWhereBuffer.append(")");
        }
        return sqlWhereBuffer.toString();
    }

    /***
     * 获取视图_高级查询条件格式化
     * @return
     */
    protected  String getAdvancedConditionsSql(String advancedConditionsStr,Long tableId){
        String conditionsSql = "";
        AdvancedConditionVO advancedCondition=null;
        try {
            // The JSON may arrive HTML-encoded. A parse failure is logged and leaves the condition
            // null, so no advanced filter is added.
            advancedConditionsStr=StringEscapeUtils.unescapeHtml4(advancedConditionsStr);
            advancedCondition=JSONUtil.string2Obj(advancedConditionsStr,AdvancedConditionVO.class);
        }
        catch (Exception ex){
            logger.error("高级查询条件字符串转换为查询条件对象失败",ex);
        }
        if(advancedCondition!=null){
            //表列集合
            List<TableColumn> tableColumns = tableColumnService.getColumnListByTableId(tableId);
            //构建查询条件
            conditionsSql = generalGroupAdvancedConditionSql(advancedCondition,tableColumns);
        }
        return  conditionsSql;
    }

    /**
     * 构建组条件节点sql
     * @param advancedCondition
     * @return
     */
    protected String generalGroupAdvancedConditionSql(AdvancedConditionVO advancedCondition,  List<TableColumn> tableColumns) {
        StringBuffer sqlBuffer=new StringBuffer();
        // A node with op and or or is a group and is recursed into. Any other node is a rule. A
        // node without children yields an empty string, and the caller then drops it.
        if(advancedCondition.getChildren()!=null&&advancedCondition.getChildren().size()>0){
            sqlBuffer.append("(");
            for(AdvancedConditionVO condition: advancedCondition.getChildren()){
                //组节点
                if(condition.getOp().equals("and")||condition.getOp().equals("or")){
                    String subSqlStr = generalGroupAdvancedConditionSql(condition,tableColumns);
                    if(!subSqlStr.equals("")){
                        // A length above 1 means something follows the opening parenthesis, so a
                        // connector is needed. Groups use their own op as the connector, and rules
                        // use their logicOp, where anything but or means and. For example, rules
                        // a=x, then b=y with logicOp or, give ( a='x' or b='y').
                        if(sqlBuffer.length()>1){
                            sqlBuffer.append(" "+condition.getOp());
                        }
                        sqlBuffer.append(" "+subSqlStr);
                    }
                }
                else {
                    String sqlStr = generalRuleAdvancedConditionSql(condition,tableColumns);
                    if(!sqlStr.equals("")){
                        if(sqlBuffer.length()>1){
                            sqlBuffer.append(" "+("or".equalsIgnoreCase(condition.getLogicOp())?"or":"and"));
                        }
                        sqlBuffer.append(" "+sqlStr);
                    }
                }
            }
            sqlBuffer.append(")");
        }
        return sqlBuffer.toString();
    }

    /**
     * 构建规则节点sql
     * @param advancedCondition
     * @param tableColumns 列集合
     * @return
     */
    protected String generalRuleAdvancedConditionSql(AdvancedConditionVO advancedCondition,List<TableColumn> tableColumns) {
        StringBuffer sqlBuffer=new StringBuffer();
        // Rules whose field does not match the identifier pattern are dropped with an error log,
        // which removes them from the group.
        if(advancedCondition.getField()==null||!SQL_IDENTIFIER.matcher(advancedCondition.getField()).matches()){
            logger.error("高级查询条件字段不合法:"+advancedCondition.getField());
            return "";
        }
        sqlBuffer.append(advancedCondition.getField());
        String operatorQueryText="";
        String escapedValue=escapeSqlText(advancedCondition.getValue());
        String queryValue="'"+escapedValue+"'";
        // Column types are looked up by exact name. An unknown field keeps the default quoted
        // string value.
        TableColumn tableColumn = tableColumns.stream().filter(a -> a.getColumnName().equals(advancedCondition.getField())).findFirst().orElse(null);
        if(tableColumn!=null) {
            switch (tableColumn.getDataType()) {
                case "datetime":
                    // On Oracle, datetime values are converted with to_date at midnight of the
                    // given day. Other databases compare against the quoted text.
                    if (DataSourceConfig.getDbType().getDb().equalsIgnoreCase("ORACLE")) {
                        queryValue = "to_date('" + escapedValue + " 00:00:00','yyyy-mm-dd hh24:mi:ss')";
                    }
                    break;
                case "int":
                case "float":
                case "decimal":
                case "bit":
                case "tinyint":
                case "bigint":
                    // Numeric and bit columns drop the quotes only when the value parses as a
                    // number or is true or false. For example, int field age with greater and 30
                    // gives age>30, while a non-numeric value stays quoted.
                    if(isNumeric(advancedCondition.getValue())
                        ||"true".equalsIgnoreCase(advancedCondition.getValue())
                        ||"false".equalsIgnoreCase(advancedCondition.getValue())){
                        queryValue=advancedCondition.getValue().trim();
                    }
                    break;
            }
        }
        //操作赋值
        switch(advancedCondition.getOp()){
            case "equal":
                operatorQueryText="=";
                break;
            case "notequal":
                operatorQueryText="!=";
                break;
            case "greater":
                operatorQueryText=">";
                break;
            case "greaterorequal":
                operatorQueryText=">=";
                break;
            case "less":
                operatorQueryText="<";
                break;
            case "lessorequal":
                operatorQueryText="<=";
                break;
            // The like operators replace any numeric or to_date value with a %-pattern built from
            // the escaped text. For example, contains ab on name gives name like '%ab%'.
            case "contains":
                operatorQueryText=" like ";
                queryValue="'%"+escapedValue+"%'";
                break;
            case "notcontains":
                operatorQueryText=" not like ";
                queryValue="'%"+escapedValue+"%'";
                break;
            case "beginwith":
                operatorQueryText=" like ";
                queryValue="'"+escapedValue+"%'";
                break;
            case "endwith":
                operatorQueryText=" like ";
                queryValue="'%"+escapedValue+"'";
                break;
            // Unknown operators fall back to equality rather than being rejected.
            default:
                operatorQueryText="=";
                break;
        }
        sqlBuffer.append(operatorQueryText+queryValue);
        return  sqlBuffer.toString();
    }

    /***
     * 获取视图_与公式运算
     * @param formulaViewColumns
     * @param rows
     * @return
     */
    protected List<Map<String, Object>>  getFormulaRows(List<ViewColumn> formulaViewColumns,List<Map<String, Object>> rows){
        List<Map<String, Object>> formulaRows=new ArrayList<Map<String, Object>>();
        if(formulaViewColumns.size()>0) {
            // One Nashorn engine is obtained per call and shared by every column's compiled
            // expression, which getCompiledExpression supplies for that engine.
            ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
            Iterator<Map<String, Object>> it = rows.iterator();
            while (it.hasNext()) {
                Map<String, Object> row = it.next();
                for (ViewColumn viewColumn : formulaViewColumns) {
                    try {
                        CompiledScript compiled = viewColumn.getCompiledExpression(engine);
                        Bindings bindings = new SimpleBindings();
                        // The script sees the current row map as row. Each result is stored back
                        // into that same map, so a later formula column can read an earlier one's
                        // value.
                        bindings.put("row", row);
                        Object result = compiled.eval(bindings);
                        row.put(viewColumn.getFieldName(),result);
                    }
                    catch(Exception ex){
                        // A failing script puts a fixed error text into the cell instead of
                        // aborting the list.
                        row.put(viewColumn.getFieldName(),"公式异常");
                    }
                }
                formulaRows.add(row);
            }
        }
        else{
            // Without formula columns the input list is returned as is. Otherwise a new list is
            // built that holds the same, now modified, row maps.
            formulaRows=rows;
        }
        return  formulaRows;
    }

    /***
     * 获取视图-输出格式化
     * @param outFormatViewColumns
     * @param rows
     * @return
     */
    protected  List<Map<String, Object>>  getOutFormateRows(List<ViewColumn> outFormatViewColumns,List<Map<String, Object>> rows){
        List<Map<String, Object>> outFormatRows=new ArrayList<Map<String, Object>>();
        if(outFormatViewColumns.size()>0){
            Iterator<Map<String, Object>> it = rows.iterator();
            while (it.hasNext()) {
                Map<String, Object> row = it.next();
                for (ViewColumn viewColumn : outFormatViewColumns) {
                    String outputFormat=viewColumn.getOutputFormat();
                    // An empty format puts a fixed notice text in the cell, replacing the value.
                    if(!"".equals(outputFormat)){
                        try {
                            Object object = row.get(viewColumn.getFieldName());
                            // Null cells are left as null and are never formatted.
                            if (object != null) {
                                if (viewColumn.getDataType() == 1) {
                                    // Numeric columns are formatted only when the format contains
                                    // C or F. StringUtil.numberPattern converts that format into a
                                    // DecimalFormat pattern. Other numeric formats leave the value
                                    // unchanged.
                                    if (outputFormat.indexOf("C") > -1 || outputFormat.indexOf("F") > -1) {
                                        DecimalFormat df = null;
                                        String formatStr = StringUtil.numberPattern(outputFormat);
                                        df = new DecimalFormat(formatStr);
                                        String outValue = df.format(object);
                                        row.put(viewColumn.getFieldName(), outValue);
                                    }
                                } else if (viewColumn.getDataType() == 2) {
                                    // Date columns use the configured format as a SimpleDateFormat
                                    // pattern. Values that are not dates or numbers make format
                                    // throw.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(outputFormat);
                                    String outValue = simpleDateFormat.format(object);
                                    row.put(viewColumn.getFieldName(), outValue);
                                }
                            }
                        }
                        catch(Exception ex){
                            // Formatting errors replace the cell with the exception message, so
                            // one bad value does not fail the whole page.
                            row.put(viewColumn.getFieldName(),ex.getMessage());
                        }
                    }
                    else{
                        row.put(viewColumn.getFieldName(), "输出格式未填写，不能转换!");
                    }
                }
                outFormatRows.add(row);
            }
        }
        else{
            outFormatRows=rows;
        }
        return outFormatRows;
    }

    /***
     * 获取视图-查询条件列sql
     * @return
     */
    protected  String getConditionColumnSql(List<ViewConditionColumn> viewConditionColumns,Map<String,Object> conditionColumnIdValues){
        StringBuffer sqlWhere=new StringBuffer();
        sqlWhere.append("");
        try {
            // Inputs are looked up by column id as text. For example, column 12 reads key 12, or
            // 12_start and 12_end in range mode 4.
            for (ViewConditionColumn viewConditionColumn : viewConditionColumns) {
                String columnName=viewConditionColumn.getColumnName();
                Integer searchMode=viewConditionColumn.getSearchMode();
                String value="";
                String startValue="";
                String endValue="";
                //区间
                if (searchMode == 4) {
                    //大于
                    startValue=escapeSqlText(Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()+"_start"), "").trim());
                    //小于
                    endValue=escapeSqlText(Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()+"_end"), "").trim());
                }
                else
                {
                    // Non-range values are HTML-unescaped because they may arrive encoded from the
                    // form. They are escaped for SQL later, in each mode's branch.
                    value=org.apache.commons.lang.StringEscapeUtils.unescapeHtml(Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()), "").trim());
                }
                //如果值为空，则不用处理了
                if(("".equals(value))&&(!StringUtils.isNotEmpty(startValue))&&(!StringUtils.isNotEmpty(endValue))){
                    continue;
                }
                if(sqlWhere.length()>0){
                    sqlWhere.append(" and ");
                }
                //搜索模式
                switch (searchMode) {
                    case 0:
                        sqlWhere.append(columnName + "='" + escapeSqlText(value) + "'");
                        break;
                    case 1:
                        sqlWhere.append(columnName + "<>'" + escapeSqlText(value) + "'");
                        break;
                    case 2:
                        sqlWhere.append("instr(" + columnName + ",'" + escapeSqlText(value) + "')>0");
                        break;
                    case 3:
                        sqlWhere.append("instr(" + columnName + ",'" + escapeSqlText(value) + "')=0");
                        break;
                     case 4:
                         String dateFormat = viewConditionColumn.getDateFormat();
                         Integer  columnType = viewConditionColumn.getColumnType();
                        // Date columns using the yyyy-MM-dd format get inclusive whole-day bounds.
                        // For example, start S and end E give col>='S 00:00:00' and col<='E
                        // 23:59:59'. All other range columns use strict > and < against the raw
                        // text.
                        if(columnType==2&&"yyyy-MM-dd".equals(dateFormat)){
                            if (StringUtils.isNotEmpty(startValue) && StringUtils.isEmpty(endValue)) {
                                sqlWhere.append("" + columnName + ">='"+startValue+ " 00:00:00'");
                            } else if (StringUtils.isEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
                                sqlWhere.append("" + columnName + "<='"+endValue+ " 23:59:59'");
                            } else if (StringUtils.isNotEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
                                sqlWhere.append("" + columnName + ">='"+startValue+ " 00:00:00' and "+columnName+ "<='"+endValue+ " 23:59:59'");
                            }
                        }
                        else {
                            if (StringUtils.isNotEmpty(startValue) && StringUtils.isEmpty(endValue)) {
                                sqlWhere.append("" + columnName + ">'" + startValue + "'");
                            } else if (StringUtils.isEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
                                sqlWhere.append("" + columnName + "<'" + endValue + "'");
                            } else if (StringUtils.isNotEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
                                sqlWhere.append("" + columnName + ">'" + startValue + "' and "+columnName+ "<'"+endValue+"'");
                            }
                        }
                        break;
                    case 5:
                        //自定义sql
                        String customSearchSql = viewConditionColumn.getCustomSearchSql();
                        if (StringUtils.isNotEmpty(customSearchSql)) {
                            //下拉框和单选按钮支持{value}
                            if(viewConditionColumn.getDisplayMode()==0||viewConditionColumn.getDisplayMode()==2) {
                                if(customSearchSql.contains("{value}")){
                                    customSearchSql = customSearchSql.replace("{value}",escapeSqlText(value));
                                }
                                sqlWhere.append(customSearchSql);
                            }
                            else{
                                CustomSqlGuard.validate(value, "mysql");
                                sqlWhere.append(value);
                            }
                        }
                        break;
                }
            }
        }
        catch(Exception ex){
            // An exception stops the loop. The error is logged, and whatever was built so far is
            // returned.
            logger.error(ex.getMessage(),ex);
        }
        return sqlWhere.toString();
    }

    /**
     * 删除业务数据(如果配置了级联删除和附件，则会一并删除)
     * @param moduleId
     * @param tableId
     * @param idList
     * @return
     */
    @Override
    @Transactional
    public AjaxResponse deleteBusinessDatas(Long moduleId, Long tableId, List<Long> idList) {
        // Passing false lets the module's soft-delete setting decide between update and delete.
        return deleteBusinessDatas(moduleId,tableId,idList,false);
    }
    /**
     * 删除业务数据(如果配置了级联删除和附件，则会一并删除)
     * @param moduleId
     * @param tableId
     * @param idList
     * @param forcePhysicalDelete 是否强制物理删除
     * @return
     */
    @Override
    @Transactional
    public AjaxResponse deleteBusinessDatas(Long moduleId, Long tableId, List<Long> idList, boolean forcePhysicalDelete) {
        //查询当前模块
        Module module = moduleService.getByIdModule(moduleId);
        Table table = tableService.getTableById(tableId);
        String tableName = table.getTableName();
        String idField = table.getPrimaryKey();
        //是否启用软删除
        boolean isSoftDelete = false;
        //不是强制物理删除且启用了软删除
        if(!forcePhysicalDelete && module.getEnableSoftDelete()!=null){
            isSoftDelete = module.getEnableSoftDelete();
        }
        //删除业务模块的级联，子级配置获取
        List<CascadingDelete> cascadingDeleteList = cascadingDeleteService.getCascadingDeleteListByModuleId(moduleId);
        //生成删除sql模板
        String strSql = "delete from " + tableName ;
        if(isSoftDelete){
            //软删除更新
            strSql = "update " + tableName+" set delete_state=1" ;
        }
        try {
            //循环执行删除
            for (Long id : idList) {
                //获取待删除的数据
                Map<String,Object> dataArgs = iFormData.getDataByPrimaryKey(tableId,id);
                String delSql = strSql;
                //如果是软删除了,并且数据表包含delete_time列,就更新删除时间
                if(isSoftDelete &&(dataArgs.containsKey("delete_time") || dataArgs.containsKey("DELETE_TIME"))){
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateNow = formatter.format(new Date());
                    // Oracle needs to_date for the timestamp, while other databases accept the
                    // formatted text literal.
                    if(DataSourceConfig.getDbType().getDb().equalsIgnoreCase("ORACLE")){
                        delSql+=",delete_time=to_date('"+dateNow+"','yyyy-mm-dd hh24:mi:ss')";
                    }
                    else{
                        delSql+=",delete_time='"+dateNow+"'";
                    }
                }
                // For example, table t with key id, soft delete, a delete_time column and MySQL
                // give update t set delete_state=1,delete_time='<now>' where id=5.
                delSql += " where " + idField + "=" + id;
                //查询级联链表主表(主表到子表)
                if(cascadingDeleteList!=null&&cascadingDeleteList.size()>0){
                    for(CascadingDelete cascadingDelete : cascadingDeleteList){
                        //判断是否主表
                        if(cascadingDelete.getTableName().equals(tableName)){
                            //查询子表--级联链表子表，级联下一层的表
                            Table cascadingTable = tableService.getTableById(cascadingDelete.getCascadingTableId());
                            String cascadingTableName = cascadingTable.getTableName();
                            String cascadingTableIdField = cascadingTable.getPrimaryKey();
                            // Child keys are found by joining the parent as a and the child as b
                            // under the configured condition, restricted to the current parent
                            // key.
                            String casSql = "select b." + cascadingTableIdField + " from " + tableName + " a," + cascadingTableName + " b where a." + idField + "=" + id + " and " +cascadingDelete.getCascadingCondition();
                            List<Long> casIdList = jdbcTemplate.queryForList(casSql,Long.class);
                            if(casIdList!=null&&casIdList.size()>0){
                                //递归删除自己
                                AjaxResponse cascadingResponse = deleteBusinessDatas(cascadingDelete.getCascadingModuleId(),cascadingDelete.getCascadingTableId(),casIdList);
                                if(!cascadingResponse.success){
                                    return cascadingResponse;
                                }
                            }
                        }
                    }
                }
                //执行删除
                if (jdbcTemplate.update(delSql) > 0) {
                    // A physical delete also removes attachments and the business process
                    // instance. Flow errors are only logged. A soft delete keeps attachments and
                    // only stops the flow execution.
                    if(!isSoftDelete) {
                        //软删除不删除附件
                        //删除附件
                        attachService.deleteByTableIdAndKeyId(tableId, id);
                        //删除业务主流程数据,通过表ID和关联的主键ID查找流程实例,找到实例后通过实例ID删除整个流程实例（包括流程，任务，表单等）
                        if (module.getEnableFlow() != null && module.getEnableFlow()) {
                            try {
                                runtimeService.deleteProcessInstanceByBusinessInfo(moduleId, tableId,id);
                            } catch (Exception exp) {
                                //流程删除异常,只打印出信息
                                logger.error(exp.getMessage(), exp);
                            }
                        }
                    }
                    else{
                        if(module.getEnableFlow()!=null&&module.getEnableFlow()){
                            //结束流程，不删除
                            runtimeService.stopExecution(moduleId,tableId,id,false);
                        }
                    }
                    //是否目录模块，如果是需要删除全文检索数据
                    if (module.getEnableCatalogFulltext()!=null && module.getEnableCatalogFulltext()) {
                        // Full-text index removal failures are logged and do not undo the delete.
                        try {
                            asyncFulltextIndexBuilder.deleteIndex(tableName,"data",moduleId,id);
                        } catch (Exception e) {
                            //全文检索删除失败
                            logger.error(e.getMessage(), e);
                        }
                    }
                    //日志信息
                    businessLogUtil.Info(moduleId,module.getModuleName(), id,OperateType.删除.toString(), "删除业务数据", "",dataArgs);
                }
            }
        }catch (Exception e){
            // The exception is caught instead of rethrown, so the transaction is explicitly marked
            // rollback-only to undo earlier deletes in this call. NoTransactionException is
            // tolerated when no transaction is active, and an error response is returned.
            logger.error(e.getMessage(), e);
            try {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            } catch (NoTransactionException ntex) {
                logger.error(ntex.getMessage(), ntex);
            }
            return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
        }
        return new AjaxResponse(true);
    }

    /**
     * 获取视图条件字段下拉数据
     * @param view 视图
     * @param viewConditionColumn 查询条件字段
     */
    @Override
    public List<Map<String, Object>> getConditionColumnDatas(View view, ViewConditionColumn viewConditionColumn) {
        String ssql="";
        String columnName=viewConditionColumn.getColumnName();
        List<Map<String, Object>> rows =null;
        // Source types are 0 for a custom item list, 2 for configured SQL, 3 for keyword
        // parameters, and 4 or 5 for distinct column values ascending or descending. Any other
        // type returns null.
        switch(viewConditionColumn.getDataSourceType()){
            case 0:
                rows = new ArrayList();
                //自定义数据源
                if(StringUtils.isNotEmpty(viewConditionColumn.getDataSourceCustomItems()))
                {
                    // Items split on ASCII or full-width semicolons. Each item is name:value,
                    // split on the first ASCII or full-width colon; an item without a colon uses
                    // its text as both name and value. For example, Yes:1;No:0 gives two rows with
                    // keyName Yes/No and keyValue 1/0.
                    String[] items = viewConditionColumn.getDataSourceCustomItems().split("[;；]");
                    String[] valueArr = null;
                    //自定义sql
                    if(viewConditionColumn.getSearchMode().intValue()==5&& StringUtils.isNotEmpty(viewConditionColumn.getCustomSearchSql())){
                        // In custom-SQL search mode the custom SQL is also split by semicolons.
                        // Its i-th part overrides the i-th item's value, so each option carries
                        // its own SQL fragment.
                        valueArr = viewConditionColumn.getCustomSearchSql().split("[;；]");
                    }
                    ExpressionParser expressionParser=new ExpressionParser();
                    for(int i=0;i< items.length;i++)
                    {
                        HashMap<String,Object> hashMap = new HashMap<String,Object>();
                        String item = items[i];
                        if(item.contains(":")||item.contains("：")){
                            String[] itemPart = item.split("[:：]",2);
                            hashMap.put("keyName",itemPart[0]);
                            if(valueArr!=null&&valueArr.length>i) {
                                // ${...} placeholders are resolved by a parser to which no
                                // variables were added.
                                hashMap.put("keyValue", valueArr[i].contains("${")?expressionParser.parsing(valueArr[i]):valueArr[i]);
                            }
                            else{
                                hashMap.put("keyValue",itemPart[1]);
                            }
                        }
                        else{
                            hashMap.put("keyName",item);
                            if(valueArr!=null&&valueArr.length>i) {
                                hashMap.put("keyValue",valueArr[i].contains("${")?expressionParser.parsing(valueArr[i]):valueArr[i]);
                            }
                            else{
                               hashMap.put("keyValue",item.contains("${")?expressionParser.parsing(item):item);
                            }
                        }
                        rows.add(hashMap);
                    }
                }
                break;
            case 2:
                //sql
                ssql=viewConditionColumn.getDataSourceSql();
                if(ssql.contains("${")){
                    ExpressionParser expressionParser=new ExpressionParser();
                    ssql = expressionParser.parsing(ssql);
                }
                break;
            case 3:
                 //关键字
                 ssql="select param_name as keyName,param_value as keyValue from sys_keyword_param where keyword_id="+viewConditionColumn.getDataSourceKeywordId();
                break;
            case 4:
                //字典值上升
                ssql="select distinct "+columnName+" as keyValue from "+view.getSqlFrom()+" where "+columnName+" is not null order by "+columnName+" asc";
                break;
            case 5:
                //字典值下降
                ssql="select distinct "+columnName+" as keyValue from "+view.getSqlFrom()+" where "+columnName+" is not null order by "+columnName+" desc";
                break;
            default:
                break;
        }
        // Only the SQL-backed types run a query. For type 0 the SQL text stays empty and the built
        // list is returned.
        if(!"".equals(ssql)) {
            rows = jdbcTemplate.queryForList(ssql.toString());
        }
        return rows;
    }

    /***
     * 批量修改
     * @param table
     * @param updateData
     * @param idList
     * @return
     */
    @Override
    public Boolean getBatchUpdate(Table table, BatchUpdateDataVO updateData,List<Long> idList,String tableName) {
        String ids = "";
        try {
            // Keys become a quoted list, for example 3 and 5 give '3','5'. An empty list makes the
            // substring below throw, which the catch turns into false.
            for (int i = 0; i < idList.size(); i++) {
                String id = idList.get(i).toString();
                ids += "'" + id + "',";
            }
            ids = ids.substring(0, ids.length() - 1);
            // The target column must match the identifier pattern, otherwise nothing is updated
            // and false is returned.
            if (updateData.getColunm() == null || !SQL_IDENTIFIER.matcher(updateData.getColunm()).matches()) {
                logger.error("批量修改字段不合法:" + updateData.getColunm());
                return false;
            }
            String sql = "";
            boolean flag = false;
            //正常修改/替换
            if ("0".equals(updateData.getUpdateType())) {
                //修改更新列
                sql = "update " + tableName+ " set " + updateData.getColunm() + " = '" + escapeSqlText(updateData.getUpdateVlaue()) + "' where " + table.getPrimaryKey() + " in (" + ids + ")";
            } else if ("1".equals(updateData.getUpdateType())) {
                //替换
                sql = "update " + tableName+ " set " + updateData.getColunm() + " = replace(" + updateData.getColunm() + ",'" + escapeSqlText(updateData.getPrimaryData()) + "','" + escapeSqlText(updateData.getReplaceData()) + "')  where " + table.getPrimaryKey() + " in (" + ids + ")";
            } else if ("2".equals(updateData.getUpdateType())) {
                //合并
                StringBuffer sbr = new StringBuffer();
                String quoteChar = "";
                // Zero settings fall back to 1, and an empty pad character falls back to "0".
                int numLength = updateData.getNumLength() == 0 ? 1 : updateData.getNumLength();
                int initValue = updateData.getInitValue() == 0 ? 1 : updateData.getInitValue();
                int increaseValue = updateData.getIncreaseValue() == 0 ? 1 : updateData.getIncreaseValue();
                String quote = StringUtils.isEmpty(updateData.getQuoteChar()) ? "0" : updateData.getQuoteChar();
                //合并流水号
                if ("1".equals(updateData.getNumType())) {
                    for (int i = 0; i < numLength; i++) {
                        quoteChar += quote;
                    }
                    for (int i = 0; i < idList.size(); i++) {
                        String id = idList.get(i).toString();
                        int length = Integer.toString(initValue).length();
                        String quoteStr = "";
                        if (length < numLength) {
                            quoteStr = quoteChar.substring(length);
                        } else {
                            quoteStr = "";
                        }
                        String str = quoteStr + initValue;
                        initValue += increaseValue;
                        // The serial placeholder in the merge expression is replaced by the quoted
                        // number. A leading comma is stripped so it does not leave an empty first
                        // argument to CONCAT_WS.
                        String mergeData = updateData.getMergeData().replace("[流水号]", "'" + str + "'");
                        String mergeDataStr = mergeData.substring(0,1);
                        if(",".equals(mergeDataStr)){
                            mergeData = mergeData.substring(1);
                        }
                        CustomSqlGuard.validate(mergeData, "mysql");
                        sbr.append("update " + tableName+" set " + updateData.getColunm() + " = CONCAT_WS('" + escapeSqlText(updateData.getSeparate()) + "'," + mergeData + ")  where " + table.getPrimaryKey() + " = '" + id + "';");
                    }
                    String str = sbr.toString();
                    logger.info("*********str=:" + str);
                    if (!"".equals(str)) {
                        // The per-row statements are joined with semicolons and split again, so
                        // each runs as one entry of a JDBC batch. Serial mode returns here without
                        // reaching the shared statement below.
                        String[] sbf = str.split(";");
                        jdbcTemplate.batchUpdate(sbf);
                        flag = true;
                    }
                    return flag;
                }
                String  mergeData = updateData.getMergeData();
                // Without serial numbers one CONCAT_WS statement covers all keys. The merge
                // expression is validated by CustomSqlGuard before use.
                String mergeDataStr = updateData.getMergeData().substring(0,1);
                if(",".equals(mergeDataStr)){
                    mergeData = mergeData.substring(1);
                }
                CustomSqlGuard.validate(mergeData, "mysql");
                sql = "update " + tableName+" set " + updateData.getColunm()
                    + " = CONCAT_WS('" + escapeSqlText(updateData.getSeparate()) + "'," + mergeData + ")  where " + table.getPrimaryKey() + " in (" + ids + ")";
            } else if ("3".equals(updateData.getUpdateType())) {
                //追加
                String addValuePosition = updateData.getAddValuePosition();
                // Quotes in the added value are doubled. Position "1" appends the value after the
                // column's content, and any other position prepends it.
                String result = "CONCAT('" + updateData.getAddValue().replace("'","''") + "'," + updateData.getColunm() + ")";
                if ("1".equals(addValuePosition)) {
                    result = "CONCAT(" + updateData.getColunm() + ",'" + updateData.getAddValue().replace("'","''") + "')";
                }
                sql = "update " + tableName+" set " + updateData.getColunm() + " =" + result + " where " + table.getPrimaryKey() + " in (" + ids + ")";
            }
            logger.info("*********sql=:" + sql);
            if (!"".equals(sql)) {
                // The single statement runs through batchUpdate. An unknown update type leaves sql
                // empty, so nothing runs and false is returned.
                jdbcTemplate.batchUpdate(sql);
                flag = true;
            }
            return flag;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            // Any failure, including validation or SQL errors, is logged and reported as false
            // rather than thrown.
            return false;
        }
    }
}
