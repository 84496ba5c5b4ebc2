/*
 * Extends MyBatis-Plus IService CRUD for DesktopPart entities with deletes keyed by module id,
 * singly or as a list, plus save, delete and lookup of a single part.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.DesktopPart;

import java.util.List;

public interface DesktopPartService extends IService<DesktopPart> {

    Boolean deleteBymoduleId(Long moduleId);

    Boolean deleteBymoduleIds(List<Long> moduleIds);

    Boolean savePart(DesktopPart part);

    Boolean deletePart(Long id);

    DesktopPart getPartById(Long id);
}
