package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.Attach;

/**
 * <p>
 * 附件主表 Mapper 接口
 * </p>
 *
 */
public interface AttachMapper extends BaseMapper<Attach> {

}
