package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.Log;

/**
 * <p>
 * 系统日志 Mapper 接口
 * </p>
 *
 */
public interface LogMapper extends BaseMapper<Log> {

}
