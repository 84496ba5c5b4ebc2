package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.PendingDeleteIndexMapper;
import com.selvetec.wcp.data.entity.management.PendingDeleteIndex;
import com.selvetec.wcp.service.management.PendingDeleteIndexService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 待删除索引表 服务实现类
 * </p>
 *
 */
@Service
public class PendingDeleteIndexServiceImpl extends ServiceImpl<PendingDeleteIndexMapper, PendingDeleteIndex> implements PendingDeleteIndexService{

}
