/*
 * Converts between Java objects and JSON text through one shared Jackson ObjectMapper, which the
 * static block configures once, before any method can use it. Every conversion catches its own
 * failure, logs a warning and returns null. The three string2Obj overloads differ only in how the
 * target type is given: a plain class, a TypeReference for generic types, or a container class
 * with element classes turned into a parametric type.
 */
package com.selvetec.wcp.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON 与对象互转（Jackson）。转换失败时记录日志并返回 null。
 */
public class JSONUtil {
    private static final Logger logger = LoggerFactory.getLogger(JSONUtil.class);

    /**
     * Shared by all threads; Jackson's ObjectMapper may be used concurrently once configured, and
     * here it is configured only during class initialisation.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // java.util.Date values are written and parsed as text such as "2024-05-01 13:45:00"
        // rather than as epoch milliseconds.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        // Jackson formats in UTC unless told otherwise; dates are shown in the server's zone.
        objectMapper.setTimeZone(TimeZone.getDefault());
        // Beans without properties are written as {} and unknown JSON properties are skipped.
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private JSONUtil() {
    }

    /**
     * 对象转 JSON 字符串；字符串原样返回
     */
    public static String obj2String(Object obj) {
        // A null object gives null, not the JSON text "null".
        if (obj == null) {
            return null;
        }
        // Strings are returned as they are, not quoted as JSON strings, so "abc" comes back as abc
        // and not as "\"abc\"".
        if (obj instanceof String) {
            return (String) obj;
        }
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            logger.warn("对象转JSON失败", e);
            return null;
        }
    }

    /**
     * JSON 字符串转为指定类的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T string2Obj(String str, Class<T> clazz) {
        // Null or empty input returns null without calling Jackson, which would otherwise fail on
        // content with no tokens.
        if (str == null || str.isEmpty() || clazz == null) {
            return null;
        }
        // A String target returns the input unchanged, mirroring obj2String, so JSON text such as
        // "\"x\"" keeps its quotes.
        if (clazz.equals(String.class)) {
            return (T) str;
        }
        try {
            return objectMapper.readValue(str, clazz);
        } catch (Exception e) {
            logger.warn("JSON转对象失败", e);
            return null;
        }
    }

    /**
     * JSON 字符串转为泛型对象，例如 new TypeReference&lt;Map&lt;String, Object&gt;&gt;(){}
     */
    public static <T> T string2Obj(String str, TypeReference<T> typeReference) {
        if (str == null || str.isEmpty() || typeReference == null) {
            return null;
        }
        try {
            return objectMapper.readValue(str, typeReference);
        } catch (Exception e) {
            logger.warn("JSON转对象失败", e);
            return null;
        }
    }

    /**
     * JSON 字符串转为集合，例如 (str, ArrayList.class, DesktopLayoutVO.class) 得到 ArrayList&lt;DesktopLayoutVO&gt;
     */
    public static <T> T string2Obj(String str, Class<?> collectionClass, Class<?>... elementClasses) {
        if (str == null || str.isEmpty() || collectionClass == null) {
            return null;
        }
        // For example, (ArrayList.class, Foo.class) builds ArrayList<Foo>, and (HashMap.class,
        // String.class, Foo.class) builds HashMap<String, Foo>. This call sits outside the try, so
        // a wrong number of element classes raises an exception instead of returning null.
        JavaType javaType = objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
        try {
            return objectMapper.readValue(str, javaType);
        } catch (Exception e) {
            logger.warn("JSON转对象失败", e);
            return null;
        }
    }
}
