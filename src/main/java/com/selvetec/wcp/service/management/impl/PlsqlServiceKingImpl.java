/*
 * Kingbase variant of the default PlsqlService that overrides no method, so every call still
 * returns null; it holds an injected JdbcTemplate.
 */
package com.selvetec.wcp.service.management.impl;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 *  金仓存储过程接口实现类
 * 
 */
@Service
@Slf4j
public class PlsqlServiceKingImpl extends PlsqlServiceImpl {
	@Autowired
	private JdbcTemplate jdbcTemplate;
}
