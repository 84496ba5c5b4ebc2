/*
 * MyBatis-Plus service bean for OpsQueryAudit records. Every persistence method is inherited from
 * ServiceImpl and goes through OpsQueryAuditMapper, and nothing is overridden.
 */
package com.selvetec.wcp.service.ops.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.ops.OpsQueryAuditMapper;
import com.selvetec.wcp.data.entity.ops.OpsQueryAudit;
import com.selvetec.wcp.service.ops.OpsQueryAuditService;

import org.springframework.stereotype.Service;

@Service
public class OpsQueryAuditServiceImpl extends ServiceImpl<OpsQueryAuditMapper, OpsQueryAudit> implements OpsQueryAuditService {
}
