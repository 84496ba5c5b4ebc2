/*
 * Adds no SQL Server-specific behaviour here: the class overrides nothing, so each operation comes
 * from the parent SQL console service.
 */
package com.selvetec.wcp.service.management.impl;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 功能描述:数据库类型为sqlserver的sql处理
 *
 */
@Slf4j
@Service
public class PlsqlServiceSqlServerImpl extends PlsqlServiceImpl {

    @Autowired
    private JdbcTemplate jdbcTemplate;
	
}
