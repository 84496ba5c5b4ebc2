/*
 * Extends MyBatis-Plus IService CRUD for Coding entities with deletion keyed by one module id or
 * by a list of them.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Coding;

import java.util.List;

public interface CodingService extends IService<Coding> {

    Boolean deleteByModuleId(Long moduleId);

    Boolean deleteByModuleIds(List<Long> moduleIds);
}
