/*
 * Declares queries that join flow categories to flow definitions. They return joined view objects
 * for paged listing, or plain relation and definition lists, on top of MyBatis-Plus IService CRUD
 * for FlowCategoryRelation.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.FlowCategoryRelation;
import com.selvetec.wcp.data.vo.config.FlowCategoryFlowDefinitionVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.List;

public interface FlowCategoryRelationService extends IService<FlowCategoryRelation> {

    /**
     * Paged query. The flow name is matched with LIKE, while the other lookups take Long ids.
     */
    Page<FlowCategoryFlowDefinitionVO> getFlowCategoryRelations(Page<FlowCategoryFlowDefinitionVO> page, String flowName);

    /**
     * Takes the same input and flowCategoryId as selectCountWithFlow, so the two calls together
     * give one page of rows and its total.
     */
    List<FlowCategoryFlowDefinitionVO> selectWithFlow(PagedSortedAndFilteredInputDto input, Long flowCategoryId);

    Integer selectCountWithFlow(PagedSortedAndFilteredInputDto input, Long flowCategoryId);

    List<FlowCategoryRelation> selectFlowRelaion();

    List<FlowDefinitionVO> getFlowDefinitionByCategoryId(Long id);
}
