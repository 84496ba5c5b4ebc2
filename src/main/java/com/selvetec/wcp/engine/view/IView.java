/*
 * Declares the operations of a view engine: reading one page of a view's business data under its
 * filters, deleting records by key, loading data for a condition column and batch updating rows.
 * Implementations such as the Dameng view build database-specific SQL for the read operations.
 */
package com.selvetec.wcp.engine.view;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.data.vo.management.BatchUpdateDataVO;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

/**
 * 视图功能业务处理接口
 */
public interface IView {

    /**
     * 获取视图业务数据信息
     *
     * @param viewId                  视图ID
     * @param pageInput               easyui的datagrid组件传递过来的基础信息
     * @param inputObj                查询条件
     * @param subtabId                子表Id
     * @param relationTableId         主表Id
     * @param relationKeyId           主表主键Id
     * @param classificationTreeIds   treeIds
     * @param classificationTreeTexts treeTexts
     * @param combinationConditions   综合条件
     */
    DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,
                                                      String inputObj, Long subtabId,
                                                      Long relationTableId, Long relationKeyId,
                                                      String classificationTreeIds, String classificationTreeTexts,
                                                      String combinationConditions, String ids
    ) throws ScriptException, NoSuchMethodException;

    /**
     * Same query as the ten-argument form plus advancedConditions; in the Dameng implementation
     * the shorter form passes null here, and null adds no advanced filter.
     */
    DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,
                                                      String inputObj, Long subtabId,
                                                      Long relationTableId, Long relationKeyId,
                                                      String classificationTreeIds, String classificationTreeTexts,
                                                      String combinationConditions, String ids, String advancedConditions
    ) throws ScriptException, NoSuchMethodException;

    /**
     * 删除视图业务数据
     *
     * @param moduleId 模块ID
     * @param idList   视图项主键ID
     */
    AjaxResponse deleteBusinessDatas(Long moduleId, Long tableId, List<Long> idList);

    /**
     * 删除视图业务数据
     *
     * @param moduleId            模块ID
     * @param idList              视图项主键ID
     * @param forcePhysicalDelete 是否强制物理删除
     */
    AjaxResponse deleteBusinessDatas(Long moduleId, Long tableId, List<Long> idList, boolean forcePhysicalDelete);


    /**
     * Returns the rows for one condition column of the given view, each row a map of column name
     * to value.
     */
    List<Map<String, Object>> getConditionColumnDatas(View view, ViewConditionColumn viewConditionColumn);

    /**
     * Applies the batch update described by batchUpdateData to the rows of the given table whose
     * keys are in ids, reporting the outcome as a Boolean.
     */
    Boolean getBatchUpdate(Table table, BatchUpdateDataVO batchUpdateData, List<Long> ids, String tableName);
}
