/*
 * MyBatis-Plus mapper for ImportColumn; BaseMapper supplies every query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ImportColumn;

public interface ImportColumnMapper extends BaseMapper<ImportColumn> {

}
