package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FlowCategoryMapper;
import com.selvetec.wcp.data.entity.config.FlowCategory;
import com.selvetec.wcp.service.config.FlowCategoryService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FlowCategoryServiceImpl extends ServiceImpl<FlowCategoryMapper, FlowCategory> implements FlowCategoryService {

}
