package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Task;

/**
 * <p>
 * 任务表 Mapper 接口
 * </p>
 *
 */
public interface TaskMapper extends BaseMapper<Task> {

}
