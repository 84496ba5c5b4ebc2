/*
 * Manages module configuration: it deletes a module together with the records tied to it, saves
 * and caches single modules, lists the modules enabled for the app, and moves a module's
 * configuration out to JSON and back in. Export runs one raw select per configuration table for
 * the module, converts the column names to camel case and stores each result under its table name.
 * Import reads those same keys back into entities and saves them in parent-before-child order.
 * That order matters because, in copy mode, child rows are re-pointed to parent ids that were
 * generated earlier in the same call and kept in local old-to-new maps. Entries in "moduleCache"
 * are keyed by module id; the getter fills them, and delete, save and import evict them.
 */
package com.selvetec.wcp.service.config.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.dao.config.ModuleMapper;
import com.selvetec.wcp.data.entity.config.Coding;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.FormColumnData;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.entity.config.ImportColumn;
import com.selvetec.wcp.data.entity.config.ImportTemplate;
import com.selvetec.wcp.data.entity.config.ImportTemplateFileRule;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.data.entity.config.ViewSubtab;
import com.selvetec.wcp.service.config.CascadingDeleteService;
import com.selvetec.wcp.service.config.CodingService;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.FormColumnDataService;
import com.selvetec.wcp.service.config.FormColumnService;
import com.selvetec.wcp.service.config.FormOperationService;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.FormSubtabService;
import com.selvetec.wcp.service.config.FormatReadingService;
import com.selvetec.wcp.service.config.ImportColumnService;
import com.selvetec.wcp.service.config.ImportTemplateFileRuleService;
import com.selvetec.wcp.service.config.ImportTemplateService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.NavigationClassificationService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.ReportService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewConditionColumnService;
import com.selvetec.wcp.service.config.ViewOperationService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.config.ViewSubtabService;
import com.selvetec.wcp.service.management.AttachService;
import com.selvetec.wcp.web.controller.config.TableContorller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * As a MyBatis-Plus ServiceImpl, the inherited removeById, saveOrUpdate, getById and list calls
 * act on the Module table through ModuleMapper.
 */
@Service
public class ModuleServiceImpl extends ServiceImpl<ModuleMapper, Module> implements ModuleService {

    /**
     * The per-entity services below are used by deleteModuleById to remove dependent rows, and by
     * importConfigData to write imported rows through their saveOrUpdate and saveOrUpdateBatch
     * methods.
     */
    @Autowired
    public TableService tableService;

    @Autowired
    public TableColumnService tableColumnService;

    @Autowired
    public FormService formService;

    @Autowired
    public FormColumnService formColumnService;

    @Autowired
    public FormColumnDataService formColumnDataService;

    @Autowired
    public FormOperationService formOperationService;

    @Autowired
    public FormSubtabService formSubtabService;

    @Autowired
    public ViewService viewService;

    @Autowired
    public ViewColumnService viewColumnService;

    @Autowired
    public ViewSubtabService viewSubtabService;

    @Autowired
    public ViewOperationService viewOperationService;


    @Autowired
    public ViewConditionColumnService viewConditionColumnService;

    @Autowired
    public FlowDefinitionService flowDefinitionService;

    @Autowired
    public OperationService operationService;

    @Autowired
    public SubtabService subTabService;

    @Autowired
    public FormatReadingService formatReadingService;

    @Autowired
    public CodingService codingService;

    @Autowired
    public ImportTemplateService importTemplateService;

    @Autowired
    public ImportTemplateFileRuleService importTemplateFileRuleService;

    @Autowired
    public ImportColumnService importColumnService;

    @Autowired
    private NavigationClassificationService classificationService;

    @Autowired
    public AttachService attachService;

    @Autowired
    private ReportService reportService;

    @Autowired
    private PermissionService permissionService;

    @Autowired
    private CascadingDeleteService cascadingDeleteService;


    /**
     * Used only by exportConfigData, whose selects return each row as a column-name-to-value map
     * rather than as an entity.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final static Logger logger = LoggerFactory.getLogger(TableContorller.class);

    /**
     * Returns true once every delete has run, and false if any step throws; the exception is
     * logged and not rethrown, so callers see only the flag. Because the exception is caught
     * inside the method, the cache entry for moduleId is evicted in both cases.
     */
    @Transactional
    @CacheEvict(value = "moduleCache", key = "#moduleId")
    @Override
    public Boolean deleteModuleById(Long moduleId) {
        // Dependent records are removed first and the module row itself last. All steps share
        // one transaction, which is rolled back if any of them throws.
        try {
            tableService.deleteByModuleId(moduleId);
            // The form and view services take a list of module ids, so the single id is wrapped in
            // a one-element list built with an anonymous ArrayList subclass.
            formService.deleteFormByModuleIds(new ArrayList<Long>() {{
                add(moduleId);
            }});
            viewService.deleteViewByModuleIds(new ArrayList<Long>() {{
                add(moduleId);
            }});
            operationService.deleteByModuleId(moduleId);
            subTabService.deleteByModueId(moduleId);
            formatReadingService.deleteByModuleId(moduleId);
            codingService.deleteByModuleId(moduleId);
            importTemplateService.deleteByModuleId(moduleId);
            classificationService.deleteByModuleId(moduleId);
            attachService.deleteByModuleId(moduleId);
            reportService.deleteByModuleId(moduleId);
            permissionService.deletePermissionsByModuleId(moduleId);
            cascadingDeleteService.deleteCascadingDeletesByModuleId(moduleId);
            removeById(moduleId);
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The exception never reaches the @Transactional proxy, so Spring would otherwise
            // commit the deletes that already ran; marking the transaction rollback-only undoes
            // them.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }

    /**
     * saveOrUpdate inserts when moduleId is null or no row matches it, and updates otherwise.
     * Evicting the entry under the module's id makes the next getByIdModule read the saved row
     * instead of a stale cached copy.
     */
    @CacheEvict(value = "moduleCache", key = "#module.moduleId")
    @Override
    public Boolean saveModule(Module module) {
        return saveOrUpdate(module);
    }

    /**
     * The module is read once per id and then served from "moduleCache" until one of the evicting
     * methods in this class clears that id.
     */
    @Cacheable(value = "moduleCache", key = "#moduleId")
    @Override
    public Module getByIdModule(Long moduleId) {
        return getById(moduleId);
    }

    /**
     * Returns every module whose enable_app column is true; the list is empty when there are none.
     */
    @Override
    public List<Module> getAppModeule() {
        QueryWrapper<Module> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("enable_app",true);
        return list(queryWrapper);
    }

    /**
     * Builds one JSON object keyed by configuration table name, the same keys importConfigData
     * reads. "cnf_module" holds the Module entity, and every other key holds a list of row maps
     * whose keys StringUtil.mapKeyToCamel has converted to camel case. Tables owned directly by
     * the module are filtered on module_id, while child tables are filtered through a subquery on
     * their parent's ids. A table with no matching rows gives an empty list.
     */
    @Override
    public String exportConfigData(Long moduleId) {
        JSONObject exportJson = new JSONObject();
        // This call is made on this object rather than through the Spring proxy, so @Cacheable
        // does not apply here and the module is read straight from the database.
        Module module = getByIdModule(moduleId);
        exportJson.put("cnf_module",module);
        exportJson.put("cnf_table",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("select * from cnf_table where module_id = "+moduleId)));
        // Table columns carry no module_id, so they are selected through the ids of the module's
        // tables.
        exportJson.put("cnf_table_column",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("select * from cnf_table_column where table_id in (select table_id from cnf_table where module_id ="+moduleId+")")));
        exportJson.put("cnf_form",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("select * from cnf_form where module_id = "+moduleId)));
        // The four form child tables (columns, column data, operations, subtabs) are all selected
        // through the ids of the module's forms.
        exportJson.put("cnf_form_column",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("select * from cnf_form_column where form_id in  (select form_id from cnf_form where module_id ="+moduleId+")")));
        exportJson.put("cnf_form_column_data",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList(" select * from cnf_form_column_data where form_id in  (select form_id from cnf_form where module_id = "+moduleId+")")));
        exportJson.put("cnf_form_operation",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_form_operation where form_id in  (select form_id from cnf_form where module_id = "+moduleId+")")));
        exportJson.put("cnf_form_subtab",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_form_subtab where form_id in  (select form_id from cnf_form where module_id = "+moduleId+")")));
        exportJson.put("cnf_operation",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_operation where  module_id = "+moduleId)));
        exportJson.put("cnf_view",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_view where  module_id = "+moduleId)));
        // The four view child tables are selected the same way, through the ids of the module's
        // views.
        exportJson.put("cnf_view_column",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_view_column where  view_id in  (select view_id from cnf_view where module_id  = "+moduleId+")")));
        exportJson.put("cnf_view_subtab",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("   select * from cnf_view_subtab where  view_id in  (select view_id from cnf_view where module_id = "+moduleId+")")));
        exportJson.put("cnf_view_operation",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("   select * from cnf_view_operation where  view_id in  (select view_id from cnf_view where module_id = "+moduleId+")")));
        exportJson.put("cnf_view_condition_column",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList(" select * from cnf_view_condition_column where  view_id in  (select view_id from cnf_view where module_id = "+moduleId+")")));
        exportJson.put("cnf_flow_definition",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_flow_definition where  module_id = "+moduleId)));
        exportJson.put("cnf_subtab",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_subtab where  module_id = "+moduleId)));
        exportJson.put("cnf_coding",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_coding where  module_id = "+moduleId)));
        exportJson.put("cnf_import_template",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("  select * from cnf_import_template where  module_id = "+moduleId)));
        // Import file rules and import columns are selected through the ids of the module's import
        // templates.
        exportJson.put("cnf_import_template_file_rule",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList("   select * from cnf_import_template_file_rule where import_template_id in (select import_template_id from cnf_import_template where  module_id  = "+moduleId+")")));
        exportJson.put("cnf_import_column",StringUtil.mapKeyToCamel(jdbcTemplate.queryForList(" select * from cnf_import_column where import_template_id in (select import_template_id from cnf_import_template where  module_id  = "+moduleId+")")));
        return exportJson.toJSONString();
    }

    /**
     * dataJson is expected in the shape produced by exportConfigData. optionJson's "option" is a
     * comma-separated list of table keys, and only the listed sections are imported, even if
     * dataJson holds more. When optionJson's "createId" is "1" (copy mode), every id is cleared so
     * saveOrUpdate inserts new rows, and foreign keys are remapped to the new parent ids.
     * Otherwise rows keep their exported ids and update matching rows or are inserted. Everything
     * runs in one transaction, and only the cache entry under the moduleId argument is evicted.
     */
    @Transactional
    @CacheEvict(value = "moduleCache", key = "#moduleId")
    @Override
    public String importConfigData(Long moduleId,JSONObject dataJson,JSONObject optionJson) {
        // The id maps stay null until their parent section runs in copy mode. Child sections check
        // for null, so a child section imported without its parent keeps the parent ids it was
        // exported with.
        Long newModuleId = null;
        Map<Long,Long> newTableIdMap = null;
        Map<Long,Long> newFormIdMap = null;
        Map<Long,Long> newOperationIdMap = null;
        Map<Long,Long> newViewIdMap = null;
        Map<Long,Long> newImportTemplateIdMap = null;
        Map<Long,Long> newcodingIdMap = null;
        // nullToEmpty lets a missing createId mean false; only the exact string "1" turns on copy
        // mode.
        boolean createId =  "1".equals(StringUtil.nullToEmpty(optionJson.getString("createId")));
        logger.info("moduleId:{}",moduleId);
        // Tokens are matched exactly, so "cnf_table, cnf_form" selects cnf_table but not "
        // cnf_form", because of the leading space. If "option" is absent, split on null throws
        // before anything is saved.
        List<String> optionList =  Arrays.asList(optionJson.getString("option").split(","));
        // The module is parsed even when "cnf_module" is not selected, but it is only saved when
        // it is.
        Module module = dataJson.getObject("cnf_module",Module.class);
        if(optionList.contains("cnf_module")){
            if(createId){
                // With the id cleared, saveOrUpdate inserts, and MyBatis-Plus writes the generated
                // key back into the entity, where the next lines read it.
                module.setModuleId(null);
            }
            saveOrUpdate(module);
            if(createId){
                // newModuleId remains null unless the module was both selected and copied; later
                // sections then keep the moduleId stored in each row.
                newModuleId = module.getModuleId() ;
            }
        }
        if(optionList.contains("cnf_table")){
            // Each selected section must be present in dataJson as an array, because toJavaList is
            // called on the result without a null check.
            JSONArray tableArr =  dataJson.getJSONArray("cnf_table");
            List<Table> list = tableArr.toJavaList(Table.class);
            for(int i =0; i< list.size();i++){
                Table table = list.get(i);
                // The exported id is captured before it is cleared, so it can serve as the key in
                // the old-to-new map.
                Long tableId = table.getTableId();
                if(createId){
                    if(newTableIdMap == null){
                        newTableIdMap = new HashMap<>();
                    }
                    table.setTableId(null);
                    if(newModuleId!=null){
                        table.setModuleId(newModuleId);
                    }
                }
                // Tables are saved one at a time rather than in a batch so that each generated id
                // can be recorded at once. For example, a table exported as 10 that is saved as 57
                // puts 10→57 into newTableIdMap.
                tableService.saveOrUpdate(table);
                if(createId){
                    newTableIdMap.put(tableId,table.getTableId());
                }
            }
        }
        if(optionList.contains("cnf_table_column")){
            JSONArray arr =  dataJson.getJSONArray("cnf_table_column");
            List<TableColumn> list = arr.toJavaList(TableColumn.class);
            // The map is copied into a local variable so the lambda can capture it. A column whose
            // tableId has no entry keeps its value; in the example, a column with tableId 10 is
            // saved with 57.
            Map<Long,Long> finalNewTableIdMap = newTableIdMap;
            if(createId){
                list.stream().forEach(tableColumn ->{
                    tableColumn.setColumnId(null);
                    if(finalNewTableIdMap!=null && finalNewTableIdMap.containsKey(tableColumn.getTableId())){
                        tableColumn.setTableId(finalNewTableIdMap.get(tableColumn.getTableId()));
                    }
                });
            }
            // Columns are not parents of any later section, so a batch save is enough and their
            // new ids are not tracked.
            tableColumnService.saveOrUpdateBatch(list);
        }
        if(optionList.contains("cnf_form")){
            JSONArray  arr = dataJson.getJSONArray("cnf_form");
            List<Form> list = arr.toJavaList(Form.class);
            // Forms follow the same pattern as tables. newFormIdMap feeds the four form child
            // sections and the formId of flow definitions.
            for(int i =0; i< list.size();i++){
                Form form = list.get(i);
                Long formId = form.getFormId();
                if(createId){
                    if(newFormIdMap == null){
                        newFormIdMap = new HashMap<>();
                    }
                    form.setFormId(null);
                    if(newModuleId!=null){
                        form.setModuleId(newModuleId);
                    }
                }
                formService.saveOrUpdate(form);
                if(createId){
                    newFormIdMap.put(formId,form.getFormId());
                }
            }
        }
        // Form columns, column data, operations and subtabs each clear their own id and swap
        // formId through newFormIdMap, leaving ids with no entry unchanged.
        if(optionList.contains("cnf_form_column")){
            JSONArray arr =  dataJson.getJSONArray("cnf_form_column");
            List<FormColumn> list = arr.toJavaList(FormColumn.class);
            if(createId){
                Map<Long, Long> finalNewFormIdMap = newFormIdMap;
                list.stream().forEach(formColumn ->{
                    formColumn.setFormColumnId(null);
                    if(finalNewFormIdMap!=null && finalNewFormIdMap.containsKey(formColumn.getFormId())){
                        formColumn.setFormId(finalNewFormIdMap.get(formColumn.getFormId()));
                    }

                });
            }
            formColumnService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_form_column_data")){
            JSONArray arr =  dataJson.getJSONArray("cnf_form_column_data");
            List<FormColumnData> list = arr.toJavaList(FormColumnData.class);
            if(createId){
                Map<Long, Long> finalNewFormIdMap = newFormIdMap;
                list.stream().forEach(formColumnData ->{
                    formColumnData.setId(null);
                    if(finalNewFormIdMap!=null && finalNewFormIdMap.containsKey(formColumnData.getFormId())){
                        formColumnData.setFormId(finalNewFormIdMap.get(formColumnData.getFormId()));
                    }
                });
            }
            formColumnDataService.saveOrUpdateBatch(list);
        }
        if(optionList.contains("cnf_form_operation")){
            JSONArray arr =  dataJson.getJSONArray("cnf_form_operation");
            List<FormOperation> list = arr.toJavaList(FormOperation.class);
            if(createId){
                Map<Long, Long> finalNewFormIdMap = newFormIdMap;
                list.stream().forEach(formOperation ->{
                    formOperation.setId(null);
                    if(finalNewFormIdMap!=null && finalNewFormIdMap.containsKey(formOperation.getFormId())){
                        formOperation.setFormId(finalNewFormIdMap.get(formOperation.getFormId()));
                    }
                });
            }
            formOperationService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_form_subtab")){
            JSONArray arr =  dataJson.getJSONArray("cnf_form_subtab");
            List<FormSubtab> list = arr.toJavaList(FormSubtab.class);
            if(createId){
                Map<Long, Long> finalNewFormIdMap = newFormIdMap;
                list.stream().forEach(formSubtab ->{
                    formSubtab.setId(null);
                    if(finalNewFormIdMap!=null && finalNewFormIdMap.containsKey(formSubtab.getFormId())){
                        formSubtab.setFormId(finalNewFormIdMap.get(formSubtab.getFormId()));
                    }
                });
            }
            formSubtabService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_operation")){
            JSONArray arr = dataJson.getJSONArray("cnf_operation");
            List<Operation> list =  arr.toJavaList(Operation.class);
            for(int i =0; i< list.size();i++){
                Operation operation = list.get(i);
                Long operationId = operation.getOperationId();
                if(createId){
                    if(newOperationIdMap == null){
                        newOperationIdMap = new HashMap<>();
                    }
                    operation.setOperationId(null);
                    if(newModuleId!=null){
                        operation.setModuleId(newModuleId);
                    }
                }

                // Exported flags may arrive as the strings "true" or "false"; they are stored as
                // "1" and "0". Any other value, including null, "0" or "1", is left as it is. For
                // example, needSelectData "true" is saved as "1".
                if("false".equals(StringUtil.nullToEmpty(operation.getOperationPosition()))){
                    operation.setOperationPosition("0");
                }else if("true".equals(StringUtil.nullToEmpty(operation.getOperationPosition()))){
                    operation.setOperationPosition("1");
                }
                if("false".equals(StringUtil.nullToEmpty(operation.getNeedSelectData()))){
                    operation.setNeedSelectData("0");
                }else if("true".equals(StringUtil.nullToEmpty(operation.getNeedSelectData()))){
                    operation.setNeedSelectData("1");
                }
                if("false".equals(StringUtil.nullToEmpty(operation.getAllowSelectMultipleData()))){
                    operation.setAllowSelectMultipleData("0");
                }else if("true".equals(StringUtil.nullToEmpty(operation.getAllowSelectMultipleData()))){
                    operation.setAllowSelectMultipleData("1");
                }

                operationService.saveOrUpdate(operation);
                if(createId){
                    newOperationIdMap.put(operationId,operation.getOperationId());
                }
            }

        }
        if(optionList.contains("cnf_view")){
            JSONArray arr = dataJson.getJSONArray("cnf_view");
            List<View> list = arr.toJavaList(View.class);
            // Views are saved one by one so that newViewIdMap can map each exported view id to its
            // new id for the four view child sections.
            for(int i =0; i< list.size();i++){
                View view = list.get(i);
                Long viewId = view.getViewId();
                if(createId){
                    if(newViewIdMap == null){
                        newViewIdMap = new HashMap<>();
                    }
                    view.setViewId(null);
                    if(newModuleId!=null){
                        view.setModuleId(newModuleId);
                    }
                }
                viewService.saveOrUpdate(view);
                if(createId){
                    newViewIdMap.put(viewId,view.getViewId());
                }
            }
        }

        // Each view child section clears its own id and remaps viewId through newViewIdMap when an
        // entry exists.
        if(optionList.contains("cnf_view_column")){
            JSONArray arr = dataJson.getJSONArray("cnf_view_column");
            List<ViewColumn> list = arr.toJavaList(ViewColumn.class);
            if(createId){
                Map<Long,Long> finalNewViewIdMap = newViewIdMap;
                list.stream().forEach(viewColumn -> {
                    viewColumn.setColumnId(null);
                    if(finalNewViewIdMap != null && finalNewViewIdMap.containsKey(viewColumn.getViewId())){
                        viewColumn.setViewId(finalNewViewIdMap.get(viewColumn.getViewId()));
                    }
                });
            }
            viewColumnService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_view_subtab")){
            JSONArray arr = dataJson.getJSONArray("cnf_view_subtab");
            List<ViewSubtab> list = arr.toJavaList(ViewSubtab.class);
            if(createId){
                Map<Long,Long> finalNewViewIdMap = newViewIdMap;
                list.stream().forEach(viewSubtab -> {
                    viewSubtab.setId(null);
                    if(finalNewViewIdMap != null && finalNewViewIdMap.containsKey(viewSubtab.getViewId())){
                        viewSubtab.setViewId(finalNewViewIdMap.get(viewSubtab.getViewId()));
                    }
                });
            }
            viewSubtabService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_view_operation")){
            JSONArray arr = dataJson.getJSONArray("cnf_view_operation");
            List<ViewOperation> list = arr.toJavaList(ViewOperation.class);
            if(createId){
                Map<Long,Long> finalNewViewIdMap = newViewIdMap;
                list.stream().forEach(viewOperation -> {
                    viewOperation.setId(null);
                    if(finalNewViewIdMap != null && finalNewViewIdMap.containsKey(viewOperation.getViewId())){
                        viewOperation.setViewId(finalNewViewIdMap.get(viewOperation.getViewId()));
                    }
                });
            }
            viewOperationService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_view_condition_column")){
            JSONArray arr = dataJson.getJSONArray("cnf_view_condition_column");
            List<ViewConditionColumn> list = arr.toJavaList(ViewConditionColumn.class);
            if(createId){
                Map<Long,Long> finalNewViewIdMap = newViewIdMap;
                list.stream().forEach(viewConditionColumn -> {
                    viewConditionColumn.setColumnId(null);
                    if(finalNewViewIdMap != null && finalNewViewIdMap.containsKey(viewConditionColumn.getViewId())){
                        viewConditionColumn.setViewId(finalNewViewIdMap.get(viewConditionColumn.getViewId()));
                    }
                });
            }
            viewConditionColumnService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_flow_definition")){
            JSONArray arr = dataJson.getJSONArray("cnf_flow_definition");
            List<FlowDefinition> list =  arr.toJavaList(FlowDefinition.class);
            // Flow definitions are not parents of any later section, so no map records their new
            // ids. Their formId is remapped only when cnf_form was imported in the same call, with
            // copy mode on.
            for(int i =0; i< list.size();i++){
                FlowDefinition flowDefinition = list.get(i);
                if(createId){
                    if(newViewIdMap == null){
                        newViewIdMap = new HashMap<>();
                    }
                    flowDefinition.setFlowId(null);
                    if(newModuleId!=null){
                        flowDefinition.setModuleId(newModuleId);
                    }
                    if(newFormIdMap != null && newFormIdMap.containsKey(flowDefinition.getFormId())){
                        flowDefinition.setFormId(newFormIdMap.get(flowDefinition.getFormId()));
                    }
                }
                flowDefinitionService.saveOrUpdate(flowDefinition);
            }
        }

        if(optionList.contains("cnf_subtab")){
            JSONArray arr =  dataJson.getJSONArray("cnf_subtab");
            List<Subtab> list = arr.toJavaList(Subtab.class);
            // Subtabs get a new id and module id in copy mode and the same "true"/"false" to
            // "1"/"0" conversion as operations. No map is kept for their new ids.
            for(int i=0; i< list.size();i++){
                Subtab subtab = list.get(i);
                if(createId){
                    subtab.setSubtabId(null);
                    if(newModuleId!=null){
                        subtab.setModuleId(newModuleId);
                    }
                }
                if("false".equals(StringUtil.nullToEmpty(subtab.getSubtabType()))){
                    subtab.setSubtabType("0");
                }else if("true".equals(StringUtil.nullToEmpty(subtab.getSubtabType()))){
                    subtab.setSubtabType("1");
                }
                if("false".equals(StringUtil.nullToEmpty(subtab.getRelationType()))){
                    subtab.setRelationType("0");
                }else if("true".equals(StringUtil.nullToEmpty(subtab.getRelationType()))){
                    subtab.setRelationType("1");
                }
                subTabService.saveOrUpdate(subtab);
            }
        }
        if(optionList.contains("cnf_coding")){
            JSONArray arr = dataJson.getJSONArray("cnf_coding");
            List<Coding> list =arr.toJavaList(Coding.class);
            // Codings run before import columns, so newcodingIdMap is already filled when import
            // columns reference it.
            for(int i =0; i<list.size();i++){
                Coding coding = list.get(i);
                Long codingId = coding.getCodingId();
                if(createId){
                    if(newcodingIdMap == null){
                        newcodingIdMap = new HashMap<>();
                    }
                    coding.setCodingId(null);
                    if(newModuleId!=null){
                        coding.setModuleId(newModuleId);
                    }
                }
                codingService.saveOrUpdate(coding);
                if(createId){
                    newcodingIdMap.put(codingId,coding.getCodingId());
                }
            }
        }

        if(optionList.contains("cnf_import_template")){
            JSONArray arr = dataJson.getJSONArray("cnf_import_template");
            List<ImportTemplate> list = arr.toJavaList(ImportTemplate.class);
            // Templates are saved individually to fill newImportTemplateIdMap for the file-rule
            // and import-column sections that follow.
            for(int i=0;i< list.size();i++){
                ImportTemplate importTemplate = list.get(i);
                Long importTemplateId = importTemplate.getImportTemplateId();
                if(createId){
                    if(newImportTemplateIdMap == null){
                        newImportTemplateIdMap = new HashMap<>();
                    }
                    importTemplate.setImportTemplateId(null);
                    if(newModuleId!=null){
                        importTemplate.setModuleId(newModuleId);
                    }
                }
                importTemplateService.saveOrUpdate(importTemplate);
                if(createId){
                    newImportTemplateIdMap.put(importTemplateId,importTemplate.getImportTemplateId());
                }

            }

        }

        if(optionList.contains("cnf_import_template_file_rule")){
            JSONArray arr = dataJson.getJSONArray("cnf_import_template_file_rule");
            List<ImportTemplateFileRule> list = arr.toJavaList(ImportTemplateFileRule.class);
            // File rules clear ruleId and point to the new template id when their importTemplateId
            // has an entry in the map.
            if(createId){
                Map<Long,Long> finalNewImportTemplateIdMap = newImportTemplateIdMap;
                list.stream().forEach(importTemplateFileRule -> {
                    importTemplateFileRule.setRuleId(null);
                    if(finalNewImportTemplateIdMap!=null && finalNewImportTemplateIdMap.containsKey(importTemplateFileRule.getImportTemplateId())){
                        importTemplateFileRule.setImportTemplateId(finalNewImportTemplateIdMap.get(importTemplateFileRule.getImportTemplateId()));
                    }
                });
            }
            importTemplateFileRuleService.saveOrUpdateBatch(list);
        }

        if(optionList.contains("cnf_import_column")){
            JSONArray arr = dataJson.getJSONArray("cnf_import_column");
            List<ImportColumn>  list = arr.toJavaList(ImportColumn.class);
            // Import columns have two parents, so both references are remapped independently. For
            // example, with template 3→41 and coding 8→66, a column with (3, 8) is saved with (41,
            // 66), and a column whose codingId has no entry keeps it.
            if(createId){
                Map<Long,Long> finalNewImportTemplateIdMap = newImportTemplateIdMap;
                Map<Long,Long> finalNewcodingIdMap = newcodingIdMap;
                list.stream().forEach(importColumn -> {
                    importColumn.setImportColumnId(null);
                    if(finalNewImportTemplateIdMap!=null && finalNewImportTemplateIdMap.containsKey(importColumn.getImportTemplateId())){
                        importColumn.setImportTemplateId(finalNewImportTemplateIdMap.get(importColumn.getImportTemplateId()));
                    }
                    if(finalNewcodingIdMap!=null && finalNewcodingIdMap.containsKey(importColumn.getCodingId())){
                        importColumn.setCodingId(finalNewcodingIdMap.get(importColumn.getCodingId()));
                    }
                });
            }
            importColumnService.saveOrUpdateBatch(list);
        }

        return null;
    }
}
