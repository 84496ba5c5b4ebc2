/*
 * Adds nothing beyond the generic MyBatis-Plus IService CRUD operations for CodingSection
 * entities.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.CodingSection;

public interface CodingSectionService extends IService<CodingSection> {


}
