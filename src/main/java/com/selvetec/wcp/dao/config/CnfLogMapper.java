/*
 * MyBatis-Plus mapper for CnfLog entities; BaseMapper supplies all queries.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.CnfLog;

public interface CnfLogMapper extends BaseMapper<CnfLog> {

}
