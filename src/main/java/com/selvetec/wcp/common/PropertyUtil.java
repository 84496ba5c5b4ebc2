/*
 * Loads classpath:jdbc.properties a single time, during class initialisation, into a static
 * Properties that both getters read. A missing file or a read error is logged, not thrown. The set
 * then stays empty or partly filled, so lookups return null or the caller's default.
 */
package com.selvetec.wcp.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取 classpath:jdbc.properties 中的配置项（首次使用时读取一次）
 */
public class PropertyUtil {
    private static final Logger logger = LoggerFactory.getLogger(PropertyUtil.class);

    private static final String PROPERTIES_FILE = "jdbc.properties";

    /**
     * Filled when the class is first used; later edits to the file are not seen until the class is
     * loaded again.
     */
    private static final Properties props = loadProperties();

    private PropertyUtil() {
    }

    private static Properties loadProperties() {
        Properties properties = new Properties();
        InputStream in = PropertyUtil.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE);
        if (in == null) {
            logger.error("找不到配置文件 classpath:" + PROPERTIES_FILE);
            return properties;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            logger.error("读取配置文件 " + PROPERTIES_FILE + " 失败", e);
        }
        return properties;
    }

    /**
     * 取配置项，没有时返回 null
     */
    public static String getProperty(String key) {
        return props.getProperty(key);
    }

    /**
     * 取配置项，没有时返回默认值
     */
    public static String getProperty(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }
}
