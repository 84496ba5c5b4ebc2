package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.AttachTemplate;

/**
 * <p>
 * 附件模板 Mapper 接口
 * </p>
 *
 */
public interface AttachTemplateMapper extends BaseMapper<AttachTemplate> {

}
