package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.TaskLog;

/**
 * <p>
 * 任务日志表 Mapper 接口
 * </p>
 *
 */
public interface TaskLogMapper extends BaseMapper<TaskLog> {

}
