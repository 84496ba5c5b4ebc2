/*
 * Deletes Coding rows by module id through MyBatis-Plus, either for one module or for a list of
 * them, one remove per module.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.CodingMapper;
import com.selvetec.wcp.data.entity.config.Coding;
import com.selvetec.wcp.service.config.CodingService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CodingServiceImpl extends ServiceImpl<CodingMapper, Coding> implements CodingService {

    @Override
    public Boolean deleteByModuleId(Long moduleId) {
        QueryWrapper<Coding> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        return this.remove(query);
    }

    @Override
    public Boolean deleteByModuleIds(List<Long> moduleIds) {
        // Each id runs as a separate remove, and its result is not kept, so true comes back even
        // when no rows matched. An empty list deletes nothing, and a null list throws
        // NullPointerException.
        for(Long moduleId : moduleIds){
            this.deleteByModuleId(moduleId);
        }
        return true;
    }
}
