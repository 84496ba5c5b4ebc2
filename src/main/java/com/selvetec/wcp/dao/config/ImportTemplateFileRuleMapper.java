/*
 * MyBatis-Plus mapper for ImportTemplateFileRule entities; BaseMapper supplies every query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ImportTemplateFileRule;

public interface ImportTemplateFileRuleMapper extends BaseMapper<ImportTemplateFileRule> {
}
