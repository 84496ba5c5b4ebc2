package com.selvetec.wcp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetec.wcp.ContextTestBase;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

/** A configuration object is stored as XML in sys_custom_config and read back from there. */
public class CustomConfigUtilTest extends ContextTestBase {

    /** A configuration class of its own, so the stored SystemConfig is left alone. */
    @XmlRootElement
    public static class SampleConfig {
        private String title;
        private int pageSize;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    @Autowired
    private CustomConfigUtil customConfigUtil;

    @Autowired
    private CacheManager cacheManager;

    @After
    public void removeRow() {
        jdbcTemplate.update("delete from sys_custom_config where config_name = ?", "SampleConfig");
        cacheManager.getCache("customConfigCache").evict("SampleConfig");
    }

    @Test
    public void storeThenLoadThroughTheDatabase() {
        SampleConfig config = new SampleConfig();
        config.setTitle("标题 " + System.nanoTime());
        config.setPageSize(25);
        customConfigUtil.setConfigObj(config);
        // Stored a second time: the row is updated, not duplicated.
        config.setPageSize(30);
        customConfigUtil.setConfigObj(config);

        String xml = jdbcTemplate.queryForObject(
                "select config_value from sys_custom_config where config_name = ?", String.class, "SampleConfig");
        assertTrue(xml, xml.contains(config.getTitle()));

        // Read from the row, not from the cache.
        cacheManager.getCache("customConfigCache").evict("SampleConfig");
        SampleConfig loaded = customConfigUtil.getConfigObj(SampleConfig.class);
        assertEquals(config.getTitle(), loaded.getTitle());
        assertEquals(30, loaded.getPageSize());
    }
}
