package com.selvetec.wcp.common;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 本地缓存（Ehcache）操作，使用 Spring 与 Shiro 共用的 CacheManager（bean ehCacheManager）。
 * <p>
 * Keys are given as strings. A cache filled through Spring's cache annotations may hold other key
 * types (a Long id, for instance); for those, the key whose toString() equals the given string is
 * used, so the cache page can show and remove any entry.
 */
@Component("ehCacheUtil")
public class EhCacheUtil {

    /**
     * The cache of the key-value calls without a cache name (the coding serials). It is made from
     * ehcache.xml's defaultCache when ehcache.xml does not name it.
     */
    public static final String LOCAL_CACHE_NAME = "localCache";

    @Autowired
    private CacheManager cacheManager;

    /**
     * 存入 localCache，seconds 秒后过期（0 或负数为不单独设置过期时间）
     */
    public void setLocalCache(String key, String value, int seconds) {
        setLocalCache(LOCAL_CACHE_NAME, key, value, seconds);
    }

    /**
     * 取 localCache 中的值，没有或已过期时返回 null
     */
    public String getLocalCache(String key) {
        Object value = getLocalCacheObj(LOCAL_CACHE_NAME, key);
        return value == null ? null : value.toString();
    }

    /**
     * 存入指定缓存，seconds 秒后过期（0 或负数为按缓存的配置）；缓存不存在时按 defaultCache 创建
     */
    public void setLocalCache(String cacheName, String key, Object value, int seconds) {
        Ehcache cache = cacheManager.addCacheIfAbsent(cacheName);
        Element element = new Element(key, value);
        if (seconds > 0) {
            element.setTimeToLive(seconds);
        }
        cache.put(element);
    }

    /**
     * 取指定缓存中的对象，没有时返回 null
     */
    public Object getLocalCacheObj(String cacheName, String key) {
        Ehcache cache = cacheManager.getEhcache(cacheName);
        if (cache == null || key == null) {
            return null;
        }
        Element element = cache.get(findKey(cache, key));
        return element == null ? null : element.getObjectValue();
    }

    /**
     * 缓存中未过期的全部 key；缓存不存在时返回空列表
     */
    @SuppressWarnings("rawtypes")
    public List getLocalCacheKeys(String cacheName) {
        Ehcache cache = cacheManager.getEhcache(cacheName);
        if (cache == null) {
            return new ArrayList<>();
        }
        return new ArrayList<Object>(cache.getKeysWithExpiryCheck());
    }

    /**
     * 缓存中未过期的 key 的个数
     */
    public int getLocalCacheKeysSize(String cacheName) {
        return getLocalCacheKeys(cacheName).size();
    }

    /**
     * 删除缓存中的一个 key
     */
    public void removeLocalCache(String cacheName, String key) {
        Ehcache cache = cacheManager.getEhcache(cacheName);
        if (cache != null && key != null) {
            cache.remove(findKey(cache, key));
        }
    }

    /**
     * 清空缓存中的全部数据（缓存本身保留，供 @Cacheable 等继续使用）
     */
    public void removeCache(String cacheName) {
        Ehcache cache = cacheManager.getEhcache(cacheName);
        if (cache != null) {
            cache.removeAll();
        }
    }

    private static Object findKey(Ehcache cache, String key) {
        if (cache.isKeyInCache(key)) {
            return key;
        }
        for (Object candidate : cache.getKeys()) {
            if (candidate != null && key.equals(candidate.toString())) {
                return candidate;
            }
        }
        return key;
    }
}
