package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.TaskLogMapper;
import com.selvetec.wcp.data.entity.config.TaskLog;
import com.selvetec.wcp.service.config.TaskLogService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 定时任务执行记录 服务实现类
 * </p>
 *
 */
@Service
public class TaskLogServiceImpl extends ServiceImpl<TaskLogMapper, TaskLog> implements TaskLogService {

}
