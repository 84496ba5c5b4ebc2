package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ImportLogMapper;
import com.selvetec.wcp.data.entity.config.ImportLog;
import com.selvetec.wcp.service.config.ImportLogService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class ImportLogServiceImpl extends ServiceImpl<ImportLogMapper, ImportLog> implements ImportLogService {

}
