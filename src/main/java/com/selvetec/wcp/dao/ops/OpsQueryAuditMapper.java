package com.selvetec.wcp.dao.ops;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.ops.OpsQueryAudit;

/**
 * <p>
 * 查询审计记录表 Mapper 接口
 * </p>
 *
 */
public interface OpsQueryAuditMapper extends BaseMapper<OpsQueryAudit> {

}
