/*
 * Hooks the Spring context refresh event. For the root context only, it loads the license file and
 * then sets the idle timeout of the passwordRetryCache cache from the configured login lock time.
 * Both steps share one catch, so if licensing fails the cache step is skipped.
 */
package com.selvetec.wcp.service.impl;

import com.selvetec.wcp.common.LicenseUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

/**
 * 初始化
 *
 */
@Service
public class StartupListener implements ApplicationListener<ContextRefreshedEvent> {
	private static final Logger logger = LoggerFactory.getLogger(StartupListener.class);
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Child contexts publish their own refresh events, and a null parent limits the work to
		// the root context.
		if(event.getApplicationContext().getParent() == null){
			try {
				LicenseUtil.loadLicenseFile();
				setLoginLockTimeToCache();
			} catch (LicenseException e) {
				// The exception is logged but not rethrown, so the context refresh still
				// completes.
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 修改缓存登录锁定超时时间
	 */
	private void setLoginLockTimeToCache() throws LicenseException{
		SystemConfig systemConfig = SystemConfig.getInstance();
		//获取默认缓存管理器
		CacheManager manager = CacheManager.getInstance();
		// A missing manager or cache leaves the timeout unchanged, with no error.
		if (manager != null) {
			Cache cache = manager.getCache("passwordRetryCache");
			if (cache != null) {
				CacheConfiguration config = cache.getCacheConfiguration();
				// The lock time is in minutes and converted to seconds, so 15 gives 900. An
				// entry left unused for that long expires.
				config.setTimeToIdleSeconds(systemConfig.getLockLoginTime() * 60);
			}
		}
	}

}
