/*
 * Exposes only the standard create, read, update and delete operations for module data conditions,
 * inherited from the MyBatis-Plus base service, with no methods of its own.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ModuleDataConditionMapper;
import com.selvetec.wcp.data.entity.config.ModuleDataCondition;
import com.selvetec.wcp.service.config.ModuleDataConditionService;

import org.springframework.stereotype.Service;

@Service
public class ModuleDataConditionServiceImpl extends ServiceImpl<ModuleDataConditionMapper, ModuleDataCondition> implements ModuleDataConditionService {

}
