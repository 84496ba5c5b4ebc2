/*
 * MyBatis-Plus service interface that gives generic CRUD over OpsQueryAudit records and adds no
 * methods of its own.
 */
package com.selvetec.wcp.service.ops;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.ops.OpsQueryAudit;

public interface OpsQueryAuditService extends IService<OpsQueryAudit> {

}
