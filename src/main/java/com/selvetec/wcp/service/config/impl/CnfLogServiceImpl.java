/*
 * Gives CnfLog rows the generic MyBatis-Plus save, query, update and remove operations through
 * CnfLogMapper, adding no methods of its own.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.CnfLogMapper;
import com.selvetec.wcp.data.entity.config.CnfLog;
import com.selvetec.wcp.service.config.CnfLogService;

import org.springframework.stereotype.Service;

@Service
public class CnfLogServiceImpl extends ServiceImpl<CnfLogMapper, CnfLog> implements CnfLogService {
}
