/*
 * Runs the MyBatis-Plus AutoGenerator from a JUnit test to write entity, mapper, XML, service and
 * controller sources for the tables listed in the test. A second test deletes the views of a fixed
 * module ID through a ViewService taken from the current web application context. All tables share
 * one global config and one MySQL data source config, while the strategy and package settings are
 * chosen per table from its name.
 */
package com.selvetec.wcp.test;

import com.baomidou.mybatisplus.enums.IdType;
import com.baomidou.mybatisplus.generator.AutoGenerator;
import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.PackageConfig;
import com.baomidou.mybatisplus.generator.config.StrategyConfig;
import com.baomidou.mybatisplus.generator.config.rules.DbType;
import com.baomidou.mybatisplus.generator.config.rules.NamingStrategy;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.ViewService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 代码生成器
 *
 */
public class MBG {
	

	    @Autowired
	    private FormService formService;
	    @Autowired
	    @Test  
	    public void MBGGenerator() {
	    	// 全局配置
	    	GlobalConfig config = new GlobalConfig();
	    	// setFileOverride(true) lets a run overwrite files generated earlier in the output
	    	// directory.
	    	config.setActiveRecord(true)
	    		.setAuthor("dev")
	    		.setOutputDir("E:\\Git\\javawcp\\src\\main\\java")
	    		.setFileOverride(true)
	    		.setIdType(IdType.AUTO)
	    		.setServiceName("%sService") 
	    		.setBaseResultMap(true)
	    		.setBaseColumnList(true);
		
		 // 数据源配置
	    DataSourceConfig dsConfig = new DataSourceConfig();
	    dsConfig.setDbType(DbType.MYSQL)
	    		.setDriverName("com.mysql.jdbc.Driver")
	    		.setUrl("jdbc:mysql://203.0.113.10:3306/wcp")
	    		.setUsername("root")
	    		.setPassword("<db-password>");
		
		// 策略配置
		StrategyConfig stConfig = new StrategyConfig();
	    //定义需要生成实体类的表 
		ArrayList<String> strArray = new ArrayList<String>();
		
		// Each name added here gets its own generation pass in the loop below.
		strArray.add("sys_custom_config");
		
		// stConfig is created once and reused, so a prefix set for one table stays in place for
		// the next table unless that table sets its own.
		for (int i = 0; i < strArray.size(); i++) {
			String tableName = strArray.get(i);
			stConfig.setCapitalMode(true)
					.setDbColumnUnderline(true)
					.setNaming(NamingStrategy.underline_to_camel)  
					.setInclude(new String[] {strArray.get(i)}); // 不填会生成所有的表
			// These are substring tests anywhere in the name, not only at its start. If a name
			// contains both markers, the sys_ settings applied second win, so sys_custom_config
			// loses its sys_ prefix and is placed under the management packages.
			if(tableName.indexOf("cnf_")>-1)
				stConfig.setTablePrefix(new String[]{"cnf_"});
			if(tableName.indexOf("sys_")>-1)
				stConfig.setTablePrefix(new String[]{"sys_"});
		
				
		    // 包配置
			PackageConfig pkConfig = new PackageConfig();
			pkConfig.setParent("com.selvetec.wcp");
			// cnf_ tables go to the config subpackages.
			if(tableName.indexOf("cnf_")>-1) {
				pkConfig.setMapper("dao.config")
						.setService("service.config")
						.setServiceImpl("service.config.impl")
						.setController("web.controller.config")
						.setEntity("data.entity.config")
						.setXml("dao.config");
			}
			
			// sys_ tables go to the management subpackages; a table with neither marker gets only
			// the parent package set above.
			if(tableName.indexOf("sys_")>-1) {
				pkConfig.setMapper("dao.management")
						.setService("service.management")
						.setServiceImpl("service.management.impl")
						.setController("web.controller.management")
						.setEntity("data.entity.management")
						.setXml("dao.management");
			}
		
			// 整合配置
			AutoGenerator ag = new AutoGenerator();
			// A new generator is built for each table, and execute writes files only for the
			// single table included in this pass.
			ag.setGlobalConfig(config)
					.setDataSource(dsConfig)
					.setStrategy(stConfig)
					.setPackageInfo(pkConfig);
			// 执行生成
			ag.execute();
		}
	    }

	    /**
	     * 按模块ID删除视图
	     */
	    @Test
	    public void TestJsoupHtml() {
	    	// viewService is looked up by bean name from the context registered with
	    	// ContextLoader, not injected.
	    	WebApplicationContext webctx = ContextLoader.getCurrentWebApplicationContext();
	    	ViewService viewService = (ViewService) webctx.getBean("viewService");
	    	try {
	    		List<Long> moduleIds = new ArrayList<>();
	    		moduleIds.add(1169130506878652418L);
	    		viewService.deleteViewByModuleIds(moduleIds);
			} catch (Exception e) {
				// The checked exception is wrapped so the test fails and keeps the original cause.
				throw new RuntimeException(e);
			}
	    }
}
