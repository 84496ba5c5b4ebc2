/*
 * Adds one custom read, selectWithOperation, which wraps a form id in a parameter map for the
 * mapper query. All other operations come from the MyBatis-Plus base service.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FormOperationMapper;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.vo.config.FormOperationVO;
import com.selvetec.wcp.service.config.FormOperationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class FormOperationServiceImpl extends ServiceImpl<FormOperationMapper, FormOperation> implements FormOperationService {

    @Override
    public List<FormOperationVO> selectWithOperation(Long formId) {
        // The key formId is the parameter name the mapper statement receives.
        Map<String, Object> data = new HashMap<>();
        data.put("formId",formId);
        return baseMapper.selectWithOperation(data);
    }

}
