package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FulltextSynonymMapper;
import com.selvetec.wcp.data.entity.management.FulltextSynonym;
import com.selvetec.wcp.service.management.FulltextSynonymService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 全文检索同义词表 服务实现类
 * </p>
 *
 */
@Service
public class FulltextSynonymServiceImpl extends ServiceImpl<FulltextSynonymMapper, FulltextSynonym> implements FulltextSynonymService {
}
