/*
 * Adds one custom read, selectWithSubtab, which wraps a form id in a parameter map for the mapper
 * query. Everything else comes from the MyBatis-Plus base service.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FormSubtabMapper;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.vo.config.FormSubtabVO;
import com.selvetec.wcp.service.config.FormSubtabService;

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
public class FormSubtabServiceImpl extends ServiceImpl<FormSubtabMapper, FormSubtab> implements FormSubtabService {

    @Override
    public List<FormSubtabVO> selectWithSubtab(Long formId) {
        Map<String, Object> data = new HashMap<>();
        // The key formId is the parameter name the mapper statement receives.
        data.put("formId",formId);
        return baseMapper.selectWithSubtab(data);
    }

}
