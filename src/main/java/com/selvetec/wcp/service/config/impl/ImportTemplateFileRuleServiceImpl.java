package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ImportTemplateFileRuleMapper;
import com.selvetec.wcp.data.entity.config.ImportTemplateFileRule;
import com.selvetec.wcp.service.config.ImportTemplateFileRuleService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class ImportTemplateFileRuleServiceImpl extends ServiceImpl<ImportTemplateFileRuleMapper, ImportTemplateFileRule> implements ImportTemplateFileRuleService {

}
