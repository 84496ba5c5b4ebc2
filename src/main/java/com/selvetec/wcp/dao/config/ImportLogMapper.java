/*
 * MyBatis-Plus mapper for ImportLog; BaseMapper supplies every query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ImportLog;

public interface ImportLogMapper extends BaseMapper<ImportLog> {

}
