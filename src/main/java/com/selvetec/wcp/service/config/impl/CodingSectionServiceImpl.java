/*
 * Exposes the generic MyBatis-Plus save, query, update and remove operations for CodingSection
 * rows through CodingSectionMapper, as a Spring service bean with no methods of its own.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.CodingSectionMapper;
import com.selvetec.wcp.data.entity.config.CodingSection;
import com.selvetec.wcp.service.config.CodingSectionService;

import org.springframework.stereotype.Service;

@Service
public class CodingSectionServiceImpl extends ServiceImpl<CodingSectionMapper, CodingSection> implements CodingSectionService {
}
