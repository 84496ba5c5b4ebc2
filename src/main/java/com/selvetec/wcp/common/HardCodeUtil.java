/*
 * Turns database-configured option lists into values for the rest of the program. Each method
 * looks up a keyword by a fixed Chinese name, one for retention periods and one for security
 * classifications, and then reads that keyword's parameters. The list methods return all
 * parameters as a JSON string, and the code methods map one parameter name to its stored value.
 * Service beans are fetched from the Spring context by bean name on every call, so the context
 * must be up before any of these static methods runs.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.management.Keyword;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.service.management.KeywordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 硬编码工具类，获取数据库灵活配置的选项列表
 */
public class HardCodeUtil {
    private static final Logger logger = LoggerFactory.getLogger(HardCodeUtil.class);

    /**
     * 获取保管期限的选项列表
     * @return
     */
    public static String getRetentionPeriodList(){
        // Beans are looked up by name on each call because the class is static and holds no
        // injected fields.
        KeywordService keywordService = (KeywordService) SpringContextUtil.getBean("keywordServiceImpl");
        KeywordParamService keywordParamService = (KeywordParamService) SpringContextUtil.getBean("keywordParamServiceImpl");
        Keyword keyword = keywordService.getByKeywordName("保管期限");
        if(keyword != null) {
            // The keyword's parameter list is serialized with JSONUtil, so callers receive a ready
            // string rather than objects.
            return JSONUtil.obj2String(keywordParamService.getKeywordParamList(keyword.getKeywordId()));
        } else {
            // A missing keyword yields an empty JSON array instead of null, so callers can still
            // parse the result.
            return "[]";
        }
    }

    /**
     * 获取密级的选项列表
     * @return
     */
    public static String getSecurityList(){
        KeywordService keywordService = (KeywordService) SpringContextUtil.getBean("keywordServiceImpl");
        KeywordParamService keywordParamService = (KeywordParamService) SpringContextUtil.getBean("keywordParamServiceImpl");
        Keyword keyword = keywordService.getByKeywordName("密级");
        if(keyword != null) {
            return JSONUtil.obj2String(keywordParamService.getKeywordParamList(keyword.getKeywordId()));
        } else {
            return "[]";
        }
    }

    /**
     * 通过密级名称获取密级编码
     * @param securityClassification
     * @return
     */
    public static Integer getSecurityCodeBySecurityClassification(String securityClassification){
        KeywordService keywordService = (KeywordService) SpringContextUtil.getBean("keywordServiceImpl");
        KeywordParamService keywordParamService = (KeywordParamService) SpringContextUtil.getBean("keywordParamServiceImpl");
        Keyword keyword = keywordService.getByKeywordName("密级");
        if(keyword != null) {
            try {
                // Looks up the parameter named by the caller under the security keyword and parses
                // its value as the numeric code, e.g. a stored value "3" returns 3.
                KeywordParam keywordParam = keywordParamService.getKeywordParam(keyword.getKeywordId(), securityClassification);
                // parseInt throws for a non-numeric or out-of-range value, and a null parameter
                // throws on getParamValue; the catch turns both into null.
                return Integer.parseInt(keywordParam.getParamValue());
            } catch (Exception e) {
                return null;
            }
        } else {
            // A missing security keyword also gives null, so callers cannot tell this case apart
            // from a missing parameter.
            return null;
        }
    }

    /**
     * 通过保管期限名称获取保管期限编码
     * @param retentionPeriod
     * @return
     */
    public static String getRetentionPeriodCodeByRetentionPeriod(String retentionPeriod){
        KeywordService keywordService = (KeywordService) SpringContextUtil.getBean("keywordServiceImpl");
        KeywordParamService keywordParamService = (KeywordParamService) SpringContextUtil.getBean("keywordParamServiceImpl");
        Keyword keyword = keywordService.getByKeywordName("保管期限");
        if(keyword != null) {
            try {
                KeywordParam keywordParam = keywordParamService.getKeywordParam(keyword.getKeywordId(),retentionPeriod);
                // Unlike the security lookup, the retention code stays a string and is not parsed;
                // a null parameter still ends in the catch and returns null.
                return keywordParam.getParamValue();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
