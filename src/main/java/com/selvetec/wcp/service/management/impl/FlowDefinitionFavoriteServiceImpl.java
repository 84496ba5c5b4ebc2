/*
 * Serves a user's favourite (frequently used) flows: their categories and their flow definitions.
 * Both methods pass the user ID straight to mapper queries and return the results as view objects,
 * with no extra filtering or ordering here.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowDefinitionFavoriteMapper;
import com.selvetec.wcp.data.entity.management.FlowDefinitionFavorite;
import com.selvetec.wcp.data.vo.management.FlowCategoryVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;
import com.selvetec.wcp.service.management.FlowDefinitionFavoriteService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 常用流程表 服务实现类
 *
 */
@Service
public class FlowDefinitionFavoriteServiceImpl extends ServiceImpl<FlowDefinitionFavoriteMapper, FlowDefinitionFavorite> implements FlowDefinitionFavoriteService {
    /**
     * 根据用户ID获取常用流程分组
     *
     * @param userId
     * @return
     */
    @Override
    public List<FlowCategoryVO> getFlowCategory(Long userId) {
        // Returns the favourite flow categories of the user as FlowCategoryVO rows.
        return baseMapper.getFlowCategory(userId);
    }

    /**
     * 根据用户ID获取常用流程列表
     *
     * @param userId
     * @return
     */
    @Override
    public List<FlowDefinitionVO> getFlowDefinition(Long userId) {
        // Returns the favourite flow definitions of the user as FlowDefinitionVO rows.
        return baseMapper.getFlowDefinition(userId);
    }
}
