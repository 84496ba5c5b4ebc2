/*
 * Stateless static text helpers used around data access and form rendering. Most return their
 * input, an empty string or null on null input rather than throwing. The two name converters map
 * between underscore column names and camelCase property names in opposite directions, and
 * mapKeyToCamel applies the second one to whole query results.
 */
package com.selvetec.wcp.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.nodes.Element;

/**
 * 字符串处理工具类
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * null 转为空串，其余对象取 toString()
     */
    public static String nullToEmpty(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Chosen at compile time for String arguments, including a bare null literal, since String is
     * more specific than Object.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * null 转为空串
     */
    public static String nullToStr(String str) {
        return str == null ? "" : str;
    }

    /**
     * null 或空串时返回默认值
     */
    public static String nullToStr(String str, String defaultValue) {
        // Whitespace is not treated as empty, so " " is returned as it is.
        return str == null || str.isEmpty() ? defaultValue : str;
    }

    /**
     * 去掉末尾的一个","号，例如 "1,2," 得到 "1,2"；不以","结尾时原样返回
     */
    public static String trimEnd(String str) {
        // Only one comma is removed: "1,2,," gives "1,2,".
        if (str != null && str.endsWith(",")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * 驼峰转下划线，例如 "sortNum" 或 "SortNum" 得到 "sort_num"
     */
    public static String camel2Underline(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length() + 8);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Digits, underscores and lower-case letters pass through unchanged. Each upper-case
            // letter becomes lower case, so "URL" gives "u_r_l".
            if (Character.isUpperCase(c)) {
                // No separator in front of the first character, so "SortNum" does not start with "_".
                if (i > 0 && str.charAt(i - 1) != '_') {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 下划线转驼峰，例如 "module_id" 或 "MODULE_ID" 得到 "moduleId"
     */
    private static String underline2Camel(String str) {
        // Locale.ROOT keeps a default locale such as Turkish from turning "I" into a dotless i.
        String lower = str.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder(lower.length());
        boolean upperNext = false;
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (c == '_') {
                // Leading underscores are dropped and runs of underscores act as one: "_id" gives
                // "id", "a__b" gives "aB", and a trailing "_" adds nothing.
                upperNext = sb.length() > 0;
            } else if (upperNext) {
                sb.append(Character.toUpperCase(c));
                upperNext = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 把查询结果每行的列名（下划线形式）转为驼峰形式的属性名，值不变，列的顺序不变
     */
    public static List<Map<String, Object>> mapKeyToCamel(List<Map<String, Object>> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Map<String, Object> row : list) {
            // LinkedHashMap keeps the row's column order. Keys that convert to the same name, such
            // as "USER_ID" and "user_id", collapse into one, and the later value wins.
            Map<String, Object> camelRow = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                camelRow.put(underline2Camel(entry.getKey()), entry.getValue());
            }
            result.add(camelRow);
        }
        return result;
    }

    /**
     * 每隔 length 个字符插入一个分隔符，例如 ("abcdefgh", "-", 4) 得到 "abcd-efgh"
     */
    public static String getSplitString(String str, String separator, int length) {
        if (str == null || length <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        // The last chunk may be shorter: ("abcde", "-", 2) gives "ab-cd-e".
        for (int i = 0; i < str.length(); i += length) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(str, i, Math.min(i + length, str.length()));
        }
        return sb.toString();
    }

    /**
     * 数字输出格式的 DecimalFormat 模式："C" 加千分位，"F" 后一位数字为小数位数（没有数字时两位），
     * 例如 "CF2" 得到 "#,###.00"
     */
    public static String numberPattern(String outputFormat) {
        // "C" anywhere in the format turns on grouping. Without it the integer part is "0".
        String pattern = outputFormat.indexOf("C") > -1 ? "#,###" : "0";
        int fIndex = outputFormat.indexOf("F");
        if (fIndex > -1) {
            int precision = 2;
            try {
                // The single character after "F" is the precision. When it is missing or not a
                // digit, as in "F" or "FX", the exception keeps the default 2, giving "0.00".
                precision = Integer.parseInt(outputFormat.substring(fIndex + 1, fIndex + 2));
            } catch (Exception e) {
            }
            // A precision of 0, as in "CF0", adds no decimal point: "#,###".
            if (precision > 0) {
                pattern += "." + "0".repeat(precision);
            }
        }
        return pattern;
    }

    /**
     * 解码 URL 安全的 Base64（"-"、"_"，可省略结尾的"="）为 UTF-8 字符串；标准 Base64 也能解码
     */
    public static String decoderBase64Url(String str) {
        if (str == null) {
            return null;
        }
        // Standard "+" and "/" are mapped to their URL-safe forms, and Java's decoder accepts
        // missing "=" padding. Only outer whitespace is trimmed; any other character outside the
        // alphabet throws IllegalArgumentException.
        String urlSafe = str.trim().replace('+', '-').replace('/', '_');
        return new String(Base64.getUrlDecoder().decode(urlSafe), StandardCharsets.UTF_8);
    }

    /**
     * 读取 Clob 的全部内容
     */
    public static String clobToString(Clob clob) throws SQLException, IOException {
        if (clob == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Reads in 4096-character chunks until -1; try-with-resources closes the stream even when
        // a read fails.
        try (Reader reader = clob.getCharacterStream()) {
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        }
        return sb.toString();
    }

    /**
     * 把表单模板中控件原有的 style、class、data-options 合并回生成后的控件，防止模板里设置的样式丢失。
     * style 接在生成的样式之后（同名属性以模板为准），class 追加尚未有的类名，data-options 以","接在后面。
     */
    public static Element addHtmlContent(Element element, String oldStyle, String oldClass, String oldDataOptions) {
        if (element == null) {
            return null;
        }
        if (oldStyle != null && !oldStyle.trim().isEmpty()) {
            // jsoup returns "" for a missing attribute. Example: "width:100px" plus the template's
            // "color:red" gives "width:100px;color:red". Because the template part comes last, it
            // wins in CSS for any property that appears in both.
            String style = element.attr("style").trim();
            if (style.isEmpty()) {
                style = oldStyle.trim();
            } else {
                style = (style.endsWith(";") ? style : style + ";") + oldStyle.trim();
            }
            element.attr("style", style);
        }
        if (oldClass != null && !oldClass.trim().isEmpty()) {
            // Template classes are split on whitespace and added only when the element lacks them,
            // so no class is repeated.
            for (String className : oldClass.trim().split("\\s+")) {
                if (!element.hasClass(className)) {
                    element.addClass(className);
                }
            }
        }
        if (oldDataOptions != null && !oldDataOptions.trim().isEmpty()) {
            String dataOptions = element.attr("data-options").trim();
            if (dataOptions.isEmpty()) {
                dataOptions = oldDataOptions.trim();
            } else if (!dataOptions.contains(oldDataOptions.trim())) {
                dataOptions = dataOptions + "," + oldDataOptions.trim();
            }
            element.attr("data-options", dataOptions);
        }
        return element;
    }
}
