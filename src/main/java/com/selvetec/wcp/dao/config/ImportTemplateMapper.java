/*
 * MyBatis-Plus mapper for ImportTemplate; BaseMapper supplies every query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ImportTemplate;

public interface ImportTemplateMapper extends BaseMapper<ImportTemplate> {

}
