/*
 * Extends MyBatis-Plus IService CRUD for FormatReading entities with deletes keyed by module id,
 * singly or as a list, plus save, delete and lookup of a single record.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.FormatReading;

import java.util.List;

public interface FormatReadingService extends IService<FormatReading> {

    Boolean deleteByModuleId(Long moduleId);

    Boolean deleteByModuleIds(List<Long> moduleIds);

    Boolean saveFormatReading(FormatReading formatReading);

    Boolean deleteFormatReading(Long id);

    FormatReading getFormatReadingById(Long id);
}
