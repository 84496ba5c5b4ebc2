/*
 * JUnit test class that holds a JdbcTemplate looked up by bean name from the Spring context.
 */
package com.selvetec.wcp.test;

import com.selvetec.wcp.common.SpringContextUtil;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试文件
 * 
 */
public class FileTest {

	/**
	 * The lookup runs whenever a test instance is constructed, so it goes through
	 * SpringContextUtil before any test method starts.
	 */
	JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContextUtil.getBean("jdbcTemplate");

	@Test
	public void PDFWarter() throws InvalidPasswordException, IOException {
		String strSql = "select * from al_file_management where Id = 482982591327109120";

	}

	@Test
	public void AddPreNum() throws InvalidPasswordException, IOException {
	}
}
