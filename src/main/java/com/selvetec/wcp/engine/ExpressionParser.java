/*
 * Substitutes ${name} placeholders in a string with values from a parameter map. The constructor
 * seeds the map with details of the user in the current Shiro session and with the current date
 * and time in four formats. put, putMap and putJson then add or override entries before parsing
 * runs. Parsing replaces each known key case-insensitively and, by default, strips any placeholder
 * left unmatched.
 */
package com.selvetec.wcp.engine;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.impl.RuntimeServiceImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionParser {

    /**
     * Keys are case-sensitive here, but parsing ignores case, so when two keys differ only in case
     * both apply and the one iterated first wins.
     */
    private Map<String,String> parameters = new HashMap<String,String>();

    private final static Logger logger = LoggerFactory.getLogger(RuntimeServiceImpl.class);

    public ExpressionParser() {
        // Without a subject, session or user, the CurUser keys are absent and the error is only
        // logged. A user with no dept gets no dept code or dept number keys.
        try
        {
            Subject currentUser = null;
            currentUser = SecurityUtils.getSubject(); //获取当前用户
            Session session = currentUser.getSession(); // 获取用户当前session
            User user = (User) session.getAttribute("user"); // 获取当前用户
            if(user != null){
                parameters.put("CurUserId",user.getUserId().toString());
                parameters.put("CurUserName",user.getUserName());
                parameters.put("CurUserTrueName",user.getTrueName());
                parameters.put("CurUserDeptId",StringUtil.nullToEmpty(user.getDeptId()));
                parameters.put("CurUserDeptName",user.getDeptName());
                if(user.getDept() != null){
                    parameters.put("CurUserDeptCode",user.getDept().getDeptCode());
                    parameters.put("CurUserDeptNum",user.getDept().getDeptNum());
                }
                parameters.put("CurUserSecurityLevel", StringUtil.nullToEmpty(user.getSecurityLevel()));
                parameters.put("CurUserDivisionId", StringUtil.nullToEmpty(user.getDivisionId()));
                parameters.put("CurUserDivisionName", user.getDivisionName());
                parameters.put("CurUserCompanyId", StringUtil.nullToEmpty(user.getCompanyId()));
                parameters.put("CurUserCompanyName", user.getCompanyName());
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }

        // Each format is applied to its own new Date(), so the four values are taken at slightly
        // different instants.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        parameters.put("NowDate",sdf.format(new Date()));
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        parameters.put("NowDateTime",sdf.format(new Date()));
        sdf = new SimpleDateFormat("yyyy-MM");
        parameters.put("NowDateYearMonth",sdf.format(new Date()));
        sdf = new SimpleDateFormat("yyyy");
        parameters.put("NowDateYear",sdf.format(new Date()));
    }

    public void put(String key,String value){
        parameters.put(key, value);
    }

    /**
     * Non-null values are stored via toString; null values are dropped when skipNullKey is true
     * and stored as empty strings otherwise. Existing keys, including the seeded ones, are
     * overwritten.
     */
    public void putMap(Map<String, Object> map,boolean skipNullKey){
        for(String key : map.keySet()){
            if(map.get(key) != null){
                parameters.put(key, map.get(key).toString());
            }else if(!skipNullKey){
                parameters.put(key, "");
            }
        }
    }

    /**
     * Follows the same rules as putMap, applied to a fastjson object.
     */
    public void putJson(JSONObject json, boolean skipNullKey){
        for(String key : json.keySet()){
            if(json.get(key) != null){
                parameters.put(key, json.get(key).toString());
            }else if(!skipNullKey){
                parameters.put(key, "");
            }
        }
    }

    public String parsing(String sourceStr){
        return parsing(sourceStr,true);
    }

    public String parsing(String sourceStr,boolean removeNoRelaceExpression){
        Pattern p = null;
        Matcher m = null;
        for (Map.Entry<String, String>  entry : parameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(value == null){
                value = "";
            }
            // The key goes into the pattern unescaped, so characters with regex meaning act as
            // such; for example, a dot in a key matches any character.
            p = Pattern.compile("\\$\\{" + key + "\\}", Pattern.CASE_INSENSITIVE);//匹配 ${key}，忽略大小写
            m = p.matcher(sourceStr);
            // quoteReplacement keeps $ and backslash in values literal. Because HashMap order is
            // unspecified, a value that itself contains ${other} may or may not be replaced later.
            sourceStr = m.replaceAll(Matcher.quoteReplacement(value));
        }

        if(removeNoRelaceExpression && sourceStr.contains("${")){
            //去除无法被替换的表达式
            Pattern p1 = Pattern.compile("\\$\\{\\S+?\\}", Pattern.CASE_INSENSITIVE);
            // The reluctant match removes each leftover placeholder up to its first closing brace,
            // but only when it contains no whitespace. For example, with CurUserId 42, the string
            // id=${CurUserId} ${Missing} becomes id=42 followed by a space.
            Matcher m1 = p1.matcher(sourceStr);
            sourceStr = m1.replaceAll("");
        }
        return sourceStr;
    }
}
