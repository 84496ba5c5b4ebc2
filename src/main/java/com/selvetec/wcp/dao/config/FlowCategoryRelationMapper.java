/*
 * Mapper for flow category relations: BaseMapper CRUD plus joined queries that return relations
 * with their category and flow definition names, filtered through a parameter map or a flow name.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.data.entity.config.FlowCategoryRelation;
import com.selvetec.wcp.data.vo.config.FlowCategoryFlowDefinitionVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface FlowCategoryRelationMapper extends BaseMapper<FlowCategoryRelation> {

    List<FlowCategoryFlowDefinitionVO> selectWithFlow(Map<String, Object> map);


    Integer selectCountWithFlow(Map<String, Object> map);

    /**
     * Inner-joins the relation, category and definition tables. flowname is bound as-is into LIKE,
     * so callers add any % wildcards, and the Page argument lets MyBatis-Plus pagination limit the
     * rows.
     */
    @Select({"SELECT a.id,b.flow_category_id,b.flow_category_name,c.flow_id,c.flow_name " +
            "FROM cnf_flow_category_relation a,cnf_flow_category b,cnf_flow_definition c WHERE a.flow_category_id=b.flow_category_id " +
            "and a.flow_id=c.flow_id and c.flow_name like #{flowname}"})
    List<FlowCategoryFlowDefinitionVO> getFlowCategoryRelations(Page<FlowCategoryFlowDefinitionVO> objectPage,@Param("flowname") String flowName);

    /**
     * 关联关系查询
     */
    List<FlowCategoryRelation> selectFlowRelaion();

    List<FlowDefinitionVO> getFlowDefinitionByCategoryId(Long id);
}
