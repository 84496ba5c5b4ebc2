/*
 * Reads classpath:ehcache.xml with dom4j and returns one ordered JSON object per cache element
 * directly under the root, holding that element's attributes. A missing file or an I/O error is
 * reported as a DocumentException.
 */
package com.selvetec.wcp.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML 读取工具类
 */
public class XmlUtil {

    private static final String EHCACHE_CONFIG = "ehcache.xml";

    private XmlUtil() {
    }

    /**
     * 读取 classpath:ehcache.xml（ehCacheUtil 所用 CacheManager 的配置文件）中的 &lt;cache&gt; 节点，
     * 每个节点的属性（name、maxElementsInMemory、eternal、timeToIdleSeconds 等）转为一个 JSONObject。
     */
    public static JSONArray getEhcacheNode(EhCacheUtil ehCacheUtil) throws DocumentException {
        JSONArray result = new JSONArray();
        // try-with-resources closes the resource stream after parsing, on both success and
        // failure.
        try (InputStream in = XmlUtil.class.getClassLoader().getResourceAsStream(EHCACHE_CONFIG)) {
            if (in == null) {
                throw new DocumentException("找不到缓存配置文件 classpath:" + EHCACHE_CONFIG);
            }
            SAXReader reader = new SAXReader();
            Document document = reader.read(in);
            // Only direct children named exactly "cache" are read, so a defaultCache element is
            // not listed.
            for (Element cache : document.getRootElement().elements("cache")) {
                // The ordered JSONObject keeps the attributes in their XML order.
                JSONObject node = new JSONObject(true);
                for (Attribute attribute : cache.attributes()) {
                    // Values stay as text: maxElementsInMemory="1000" becomes the string "1000",
                    // not a number.
                    node.put(attribute.getName(), attribute.getValue());
                }
                result.add(node);
            }
        } catch (IOException e) {
            throw new DocumentException("读取缓存配置文件失败", e);
        }
        return result;
    }
}
