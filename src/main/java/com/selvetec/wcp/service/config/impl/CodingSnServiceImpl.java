/*
 * Generates and records document codes built from a configured coding rule. A rule is either a
 * format string whose {token} placeholders are filled from the caller's map, today's date or the
 * session user, or, when that format is blank, an ordered list of sections that each yield one
 * piece of text. The first bracketed run of # marks is replaced with a zero-padded serial.
 * getCodingSn computes that serial as the stored maximum plus one without saving it, and
 * saveCodingSn later persists the serial actually used through saveSn. In section mode the two
 * calls share a local cache entry keyed by coding id plus generated code, so saveCodingSn can only
 * persist what getCodingSn produced earlier.
 */
package com.selvetec.wcp.service.config.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.common.EhCacheUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.dao.config.CodingSnMapper;
import com.selvetec.wcp.data.entity.config.Coding;
import com.selvetec.wcp.data.entity.config.CodingSection;
import com.selvetec.wcp.data.entity.config.CodingSn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.enums.CodingSectionTypeEnum;
import com.selvetec.wcp.service.config.CodingSectionService;
import com.selvetec.wcp.service.config.CodingService;
import com.selvetec.wcp.service.config.CodingSnService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class CodingSnServiceImpl extends ServiceImpl<CodingSnMapper, CodingSn> implements CodingSnService {
    private static final Logger logger = LoggerFactory.getLogger(CodingSnServiceImpl.class);

    @Autowired
    private CodingService codingService;

    @Autowired
    private CodingSectionService codingSectionService;

    /**
     * Carries section-mode results from getCodingSn to saveCodingSn; the key is the coding id
     * concatenated with the generated code, so id 12 and code "RK-0007" give the key "12RK-0007".
     */
    @Autowired
    private EhCacheUtil ehCacheUtil;

    /**
     * Returns the next code for the rule and does not persist the serial. With a format string the
     * result is the filled format with serial = current max + 1. With sections it returns "" when
     * the rule has none, and the whole section JSON as a string when map has _isPopup equal to
     * "1". Otherwise it returns the "coding" value, which is absent when any non-serial section
     * came out empty.
     */
    @Override
    public String getCodingSn(Long codingId, Map<String, Object> map) {
        Coding coding = codingService.getById(codingId);
        String codeFormat = coding.getCodingFormat();
        if (codeFormat == null || "".equals(codeFormat.trim())) {
            QueryWrapper<CodingSection> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("coding_id", codingId);
            queryWrapper.orderByAsc("sort_num");
            List<CodingSection> codingSectionList = codingSectionService.list(queryWrapper);
            // A rule with neither a format nor sections yields an empty code.
            if (codingSectionList == null || codingSectionList.size() == 0) {
                return "";
            }

            JSONObject codeFormatJson = analysisCoding(codingSectionList, map);
            codeFormat = codeFormatJson.getString("codeFormat");
            // Starts true, so when a section came out empty the serial lookup is skipped but the
            // cache step below still runs.
            boolean hasLsm = true;
            if (!codeFormatJson.getBoolean("hasNullValue")) {
                // Holds the width from the serial section's rule; with several serial sections the
                // last one wins, because each match overwrites it. An AtomicReference is used
                // because the lambda cannot assign a local variable.
                AtomicReference<Integer> lsmLen = new AtomicReference<>(0);
                hasLsm = codingSectionList.stream().filter(codingSection -> {
                    if (codingSection.getSectionType().equals(CodingSectionTypeEnum.SERIAL.getCode())) {
                        lsmLen.set(Integer.parseInt(codingSection.getSectionRule()));
                        return true;
                    }
                    return false;
                }).count() > 0;

                if(hasLsm){
                    int lsm = gatMaxSn(codingId, codeFormat, coding.getEnableRecount()) + 1;
                    // Width padding: %4d of 7 gives "   7", and replacing the spaces gives "0007";
                    // a number wider than the width is kept whole, so 12345 stays "12345".
                    String lsmStr = String.format("%" + lsmLen.get() + "d", lsm).replace(" ", "0");
                    // Fills the serial section's input slot, found through the lsmIndex that
                    // analysisCoding recorded.
                    codeFormatJson.put("coding_" + codeFormatJson.getString("lsmIndex") + "_input", lsmStr);
                    // Popup callers only get the per-section inputs; other callers also get the
                    // assembled code and the numeric serial.
                    if (!map.containsKey("_isPopup") || !"1".equals(StringUtil.nullToEmpty(map.get("_isPopup")))) {
                        codeFormatJson.put("lsmInput", lsm);
                        String codingV = codingSn(codeFormat, lsm);
                        codeFormatJson.put("coding",codingV);
                    }
                }else {
                    codeFormatJson.put("coding",codeFormat);
                }
            }

            // Popup mode returns every field as one JSON string, including each coding_<i>_input,
            // codeFormat and hasNullValue, and writes no cache entry.
            if (map.containsKey("_isPopup") && "1".equals(StringUtil.nullToEmpty(map.get("_isPopup")))) {
                codeFormat = codeFormatJson.toJSONString();
            } else {
                codeFormat = codeFormatJson.getString("coding");
                if (hasLsm) {
                    // Caches the unresolved format, the serial and the code, with 86400 as the
                    // lifetime argument, so that saveCodingSn can persist them. lsm falls back to
                    // 1 when no serial was set.
                    JSONObject ehCacheValueJson = new JSONObject();
                    ehCacheValueJson.put("codeFormat", codeFormatJson.getString("codeFormat"));
                    if (codeFormatJson.containsKey("lsmInput")) {
                        ehCacheValueJson.put("lsm", Integer.parseInt(codeFormatJson.getString("lsmInput")));
                    } else {
                        ehCacheValueJson.put("lsm", 1);
                    }
                    ehCacheValueJson.put("code", codeFormat);
                    ehCacheUtil.setLocalCache(codingId + codeFormat, ehCacheValueJson.toJSONString(), 86400);
                }
            }
        } else {
            // Format-string mode reads the max serial for the filled format. With recounting, a
            // new date text in the format therefore starts a new counter at 1.
            codeFormat = analysisCoding(codeFormat, map);
            int lsm = gatMaxSn(codingId, codeFormat, coding.getEnableRecount()) + 1;
            codeFormat = codingSn(codeFormat, lsm);
        }

        return codeFormat;
    }

    /**
     * Fills {name} tokens in a format string. A token takes the map's value when the map holds a
     * non-empty String for it. The names yyyymmdd, yyyymm and yyyy (in any case) become today's
     * date, and userid, username, truename, deptid and deptname become fields of the session user.
     * Tokens that nothing matches lose their braces but keep their name; [###] runs are left for
     * codingSn.
     */
    @Override
    public String analysisCoding(String codeFormat, Map<String, Object> map) {
        User user = null;
        // A failed session lookup leaves user null, which only disables the user tokens.
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            user = (User) session.getAttribute("user");
        } catch (Exception e) {

        }
        Pattern pattern = Pattern.compile("\\{\\w+\\}");
        // The matcher scans the original string, so replacements made inside the loop never change
        // which tokens are found.
        Matcher matcher = pattern.matcher(codeFormat);
        String time = "";
        while (matcher.find()) {
            String e = matcher.group();
            String substring = e.substring(1, e.length() - 1);
            // Spring's isEmpty on an Object is true for null, so this is a null check on the map;
            // map values are cast to String, so a non-String value makes the cast throw.
            if (!StringUtils.isEmpty(map)) {
                String colunmValue = (String) map.get(substring);
                if (!StringUtils.isEmpty(colunmValue)) {
                    // Each occurrence of the braced token is replaced literally by the value.
                    codeFormat = codeFormat.replace(e, colunmValue);
                }
            }
            if ("yyyymmdd".equalsIgnoreCase(substring)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                Date d = new Date();
                time = format.format(d);
                // replaceAll swaps the bare name, not the braced token, so "RK-{yyyymmdd}" becomes
                // "RK-{20210429}" and the braces are removed at the end; every other occurrence of
                // the name in the text is replaced too.
                codeFormat = codeFormat.replaceAll(substring, time);
            } else if ("yyyymm".equalsIgnoreCase(substring)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
                Date d = new Date();
                time = format.format(d);
                codeFormat = codeFormat.replaceAll(substring, time);
            } else if ("yyyy".equalsIgnoreCase(substring)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy");
                Date d = new Date();
                time = format.format(d);
                codeFormat = codeFormat.replaceAll(substring, time);
            }
            if (user != null) {
                if ("userid".equals(substring)) {
                    // Like the date names, user names are replaced as bare words everywhere in the
                    // text, and only when a session user exists.
                    codeFormat = codeFormat.replaceAll("userid", user.getUserId().toString());
                } else if ("username".equals(substring)) {
                    codeFormat = codeFormat.replaceAll("username", user.getUserName());
                } else if ("truename".equals(substring)) {
                    codeFormat = codeFormat.replaceAll("truename", user.getTrueName());
                } else if ("deptid".equals(substring)) {
                    codeFormat = codeFormat.replaceAll("deptid", user.getDeptId().toString());
                } else if ("deptname".equals(substring)) {
                    codeFormat = codeFormat.replaceAll("deptname", user.getDeptName());
                }
            }
        }

        // Removing the braces last turns "{20210429}" into "20210429".
        codeFormat = codeFormat.replace("{", "");
        codeFormat = codeFormat.replace("}", "");
        logger.info("analysisCoding ###### codeFormat ####:" + codeFormat);
        return codeFormat;
    }

    /**
     * Builds the code section by section in list order, each section adding splitPre + value +
     * splitSign. The returned JSON holds coding_<i>_input for each section index i, codeFormat
     * with the joined text and a [#...] placeholder for a serial section, hasNullValue, and for
     * serial sections lsmIndex and possibly lsmInput. A non-empty entry input_<i> in the map's
     * _sectionSelectData replaces section i's computed value.
     */
    @Override
    public JSONObject analysisCoding(List<CodingSection> codingSectionList, Map<String, Object> map) {
        JSONObject codeFormatJson = new JSONObject();
        boolean hasNullValue = false;
        String codeFormat = "";
        User user = null;
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            user = (User) session.getAttribute("user");
        } catch (Exception e) {

        }

        final String SELECT_DATA_EKY = "_sectionSelectData";

        // Optional; when it is present, the cast requires it to be a LinkedHashMap.
        LinkedHashMap<String, Object> selectDataMap = (LinkedHashMap<String, Object>) (map.get(SELECT_DATA_EKY));
        for (int i = 0; i < codingSectionList.size(); i++) {
            CodingSection codingSection = codingSectionList.get(i);
            switch (codingSection.getSectionType()) {
                // Type 1: the section's default value, replaced by the non-null map value of its
                // table column.
                case "1":
                    String defV = codingSection.getDefaultValue();
                    if (codingSection.getTableColumnName() != null && !"".equals(codingSection.getTableColumnName())) {
                        if (map.containsKey(codingSection.getTableColumnName())) {
                            if (map.get(codingSection.getTableColumnName()) != null) {
                                defV = map.get(codingSection.getTableColumnName()).toString();
                            }
                        }
                    }

                    if (selectDataMap != null && selectDataMap.containsKey("input_" + i) && selectDataMap.get("input_" + i) != null && !"".equals(selectDataMap.get("input_" + i))) {
                        defV = selectDataMap.get("input_" + i).toString();
                    }
                    codeFormatJson.put("coding_" + i + "_input", defV);
                    codeFormat = codeFormat.concat(StringUtil.nullToEmpty(codingSection.getSplitPre())).concat(defV).concat(StringUtil.nullToEmpty(codingSection.getSplitSign()));
                    // hasNullValue is sticky: one empty value among types 1, 2, 4 and 5 marks the
                    // whole result, and getCodingSn then builds no code.
                    if (!hasNullValue) {
                        if (defV == null || "".equals(defV)) {
                            hasNullValue = true;
                        }
                    }
                    break;
                // Type 2: sectionRule is a SimpleDateFormat pattern. Today's date is the default
                // and a date in the mapped column replaces it; an unparsable column value is
                // logged and today's date is kept.
                case "2":
                    SimpleDateFormat sdf = new SimpleDateFormat(codingSection.getSectionRule());
                    String defV2 = sdf.format(new Date());
                    if (codingSection.getTableColumnName() != null && !"".equals(codingSection.getTableColumnName())) {
                        if (map.containsKey(codingSection.getTableColumnName())) {
                            try {
                                defV2 = sdf.format(DateUtils.getDate(map.get(codingSection.getTableColumnName()).toString()));
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                            }
                        }
                    }
                    if (selectDataMap != null && selectDataMap.containsKey("input_" + i) && selectDataMap.get("input_" + i) != null && !"".equals(selectDataMap.get("input_" + i))) {
                        defV2 = selectDataMap.get("input_" + i).toString();
                    }
                    codeFormatJson.put("coding_" + i + "_input", defV2);
                    codeFormat = codeFormat.concat(StringUtil.nullToEmpty(codingSection.getSplitPre())).concat(defV2).concat(StringUtil.nullToEmpty(codingSection.getSplitSign()));
                    if (!hasNullValue) {
                        if (defV2 == null || "".equals(defV2)) {
                            hasNullValue = true;
                        }
                    }
                    break;
                // Type 3, the serial: a rule of "4" gives "[####]", which codingSn fills later.
                // Its input slot starts empty and its index is recorded as lsmIndex, with the last
                // such section winning.
                case "3":
                    String defV3 = "[";
                    for (int j = 0; j < Integer.parseInt(codingSection.getSectionRule()); j++) {
                        defV3 += "#";
                    }
                    defV3 += "]";
                    codeFormat = codeFormat.concat(StringUtil.nullToEmpty(codingSection.getSplitPre())).concat(defV3).concat(StringUtil.nullToEmpty(codingSection.getSplitSign()));
                    codeFormatJson.put("coding_" + i + "_input", "");
                    codeFormatJson.put("lsmIndex", i);
                    if (selectDataMap != null && selectDataMap.containsKey("input_" + i) && selectDataMap.get("input_" + i) != null && !"".equals(selectDataMap.get("input_" + i))) {
                        codeFormatJson.put("lsmInput", selectDataMap.get("input_" + i).toString());
                    }
                    break;
                // Type 4: the ExpressionParser result of sectionRule is the default. A non-empty
                // column value replaces it, optionally cut by a split rule.
                case "4":
                    ExpressionParser expressionParser = new ExpressionParser();
                    String defV4 = expressionParser.parsing(codingSection.getSectionRule());
                    if (codingSection.getTableColumnName() != null && !"".equals(codingSection.getTableColumnName())) {
                        if (map.containsKey(codingSection.getTableColumnName()) && !"".equals(StringUtil.nullToEmpty(map.get(codingSection.getTableColumnName())))) {
                            try {
                                defV4 = map.get(codingSection.getTableColumnName()).toString();
                                // 截取规则:split|-|0|10|0(./-/0/字符串长度/短于字符串长度时的补全值)
                                if (codingSection.getSectionRule() != null && codingSection.getSectionRule().startsWith("split|")) {
                                    String[] splitV = codingSection.getSectionRule().split("\\|");
                                    // The column value is split with splitV[1] as a regex, and
                                    // piece splitV[2] is taken. While it is shorter than
                                    // splitV[3], splitV[4] is appended to pad it:
                                    // "AB-CD" with "split|-|0|10|0" gives "AB00000000". If the split
                                    // throws, defV4 keeps the raw column value.
                                    defV4 = defV4.split(splitV[1])[Integer.parseInt(splitV[2])];

                                    // Padding runs only when all five rule parts are present; with
                                    // four parts the picked piece is used as it is.
                                    if (splitV.length == 5) {
                                        while (defV4.length() < Integer.parseInt(splitV[3])) {
                                            defV4 += splitV[4];
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                            }
                        }
                    }
                    if (selectDataMap != null && selectDataMap.containsKey("input_" + i) && selectDataMap.get("input_" + i) != null && !"".equals(selectDataMap.get("input_" + i))) {
                        defV4 = selectDataMap.get("input_" + i).toString();
                    }
                    codeFormatJson.put("coding_" + i + "_input", defV4);
                    codeFormat = codeFormat.concat(StringUtil.nullToEmpty(codingSection.getSplitPre())).concat(defV4).concat(StringUtil.nullToEmpty(codingSection.getSplitSign()));
                    if (!hasNullValue) {
                        if (defV4 == null || "".equals(defV4)) {
                            hasNullValue = true;
                        }
                    }
                    break;
                // Type 5: a session user field chosen by sectionRule. Without a session user, or
                // with any other rule, it stays empty and sets hasNullValue unless a selection
                // replaces it.
                case "5":
                    String defV5 = "";
                    if (user != null) {
                        switch (codingSection.getSectionRule()) {
                            case "userid":
                                defV5 = user.getUserId() + "";
                                break;
                            case "username":
                                defV5 = user.getUserName();
                                break;
                            case "truename":
                                defV5 = user.getTrueName();
                                break;
                            case "deptid":
                                defV5 = user.getDeptId() + "";
                                break;
                            case "deptname":
                                defV5 = user.getDeptName();
                                break;
                        }
                    }
                    if (selectDataMap != null && selectDataMap.containsKey("input_" + i) && selectDataMap.get("input_" + i) != null && !"".equals(selectDataMap.get("input_" + i))) {
                        defV5 = selectDataMap.get("input_" + i).toString();
                    }
                    codeFormat = codeFormat.concat(StringUtil.nullToEmpty(codingSection.getSplitPre())).concat(defV5).concat(StringUtil.nullToEmpty(codingSection.getSplitSign()));

                    codeFormatJson.put("coding_" + i + "_input", defV5);
                    if (!hasNullValue) {
                        if (defV5 == null || "".equals(defV5)) {
                            hasNullValue = true;
                        }
                    }
                    break;
            }
        }

        codeFormatJson.put("codeFormat", codeFormat);
        codeFormatJson.put("hasNullValue", hasNullValue);
        return codeFormatJson;
    }

    /**
     * Fills the first [#...] placeholder with lsm zero-padded to its count of # marks, then strips
     * all brackets: "RK-20210429-[####]" with 235 gives "RK-20210429-0235". Only the first match
     * is formatted, but replaceAll writes the number over every occurrence of that run of # marks
     * in the text.
     */
    public String codingSn(String codeFormat, int lsm) {
        Pattern pattern = Pattern.compile("\\[#+\\]");
        Matcher matcher = pattern.matcher(codeFormat);
        int count = 0;
        while (matcher.find()) {
            String e = matcher.group(0);
            String substring = e.substring(1, e.length() - 1);
            String str = "";
            if (count == 0) {
                str = String.format("%0" + substring.length() + "d", lsm);
                codeFormat = codeFormat.replaceAll(substring, str);
            }
            count++;
        }
        codeFormat = codeFormat.replace("[", "");
        codeFormat = codeFormat.replace("]", "");
        logger.info("codingSng ###### codeFormat ####:" + codeFormat);
        return codeFormat;
    }


    /**
     * Returns the last used serial, or 0 when there is none. With enableRecount "1" the counter is
     * the CodingSn row for this coding id and exact resolved format, so each distinct format text,
     * such as one per date, counts from 1. Otherwise it is the mapper's maximum for the coding id
     * across all formats.
     */
    public int gatMaxSn(Long codingId, String codeFormat, String enableRecount) {
        int lsm = 0;
        if ("1".equals(enableRecount)) {
            //根据编码获取最大流水号
            QueryWrapper<CodingSn> que = new QueryWrapper<CodingSn>();
            que.eq("coding_Id", codingId);
            que.eq("coding_Format", codeFormat);
            List<CodingSn> snLsit = this.list(que);
            CodingSn sn;
            // Only the first row is read; saveSn inserts a row only when none exists for this id
            // and format.
            if (snLsit.size() > 0) {
                sn = snLsit.get(0);
                lsm = sn.getCurrentSn();
            }
        } else {
            lsm = selectMaxSn(codingId);
        }
        return lsm;
    }


    /**
     * Preview: returns the format five times with the first placeholder filled by 1 to 5, so
     * "RK-[###]" gives RK-001 through RK-005. Without a placeholder the list is empty, and
     * {tokens} stay as written because analysisCoding is not applied.
     */
    @Override
    public List<String> showCodingSn(String codeFormat) {
        Pattern pattern = Pattern.compile("\\[#+\\]");
        Matcher matcher = pattern.matcher(codeFormat);
        List<String> strList = new ArrayList<>();
        int count = 0;
        while (matcher.find()) {
            String e = matcher.group(0);
            String substring = e.substring(1, e.length() - 1);
            String str = "";
            if (count == 0) {
                for (int i = 1; i < 6; i++) {
                    str = String.format("%0" + substring.length() + "d", i);
                    String showCode = codeFormat.replaceAll(substring, str);
                    showCode = showCode.replace("[", "");
                    showCode = showCode.replace("]", "");
                    strList.add(showCode);
                }
            }
            count++;
        }
        logger.info("codingSng ###### codeFormat ####:" + codeFormat);
        return strList;
    }


    /**
     * Persists the serial of a code the caller has used. It returns coding unchanged when codingId
     * is null or 0, and also in section mode. In format mode it returns "" when the submitted
     * serial is kept, and a regenerated code when that serial was already passed.
     */
    @Override
    public String saveCodingSn(Long codingId, String coding, Map<String, Object> map) {
        User user = null;
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            user = (User) session.getAttribute("user");
        } catch (Exception e) {
            // Only a thrown exception yields a blank User, which serves the log lines.
            user = new User();
        }
        logger.info("{}-{}即将取编码{},codingId={}", user.getTrueName(), user.getUserId(), coding, codingId);
        if (codingId != null && codingId != 0) {
            Coding cod = codingService.getById(codingId);
            String codeFormat = cod.getCodingFormat();
            if (codeFormat == null || "".equals(codeFormat.trim())) {
                // Section mode relies only on the cache entry that getCodingSn stored for this
                // exact code; without that entry nothing is saved.
                String v = ehCacheUtil.getLocalCache(codingId + coding);
                if (v != null && !"".equals(v)) {
                    JSONObject ehCacheValueJson = JSON.parseObject(v);
                    int lsm = 1;
                    if (ehCacheValueJson.containsKey("lsm")) {
                        lsm = ehCacheValueJson.getIntValue("lsm");
                    }
                    saveSn(codingId, ehCacheValueJson.getString("codeFormat"), lsm);
                }
            } else {
                codeFormat = analysisCoding(codeFormat, map);
                Pattern p = Pattern.compile("\\[#+\\]");
                // Splitting on the placeholder leaves the literal pieces, and deleting each of
                // them from coding leaves the serial digits. Pieces ["RK-20210429-"] and coding
                // "RK-20210429-0235" give "0235", parsed as 235; any leftover non-digit text makes
                // parseInt throw.
                String[] str = p.split(codeFormat);
                String sn = coding;
                for (int i = 0; i < str.length; i++) {
                    sn = sn.replace(str[i], "");
                }
                int lsm = Integer.parseInt(sn);
                int maxSn = gatMaxSn(codingId, codeFormat, cod.getEnableRecount());
                boolean isChange = false;
                // 获取到最大流水号+1作为到流水号
                if (maxSn > lsm) {
                    lsm = maxSn + 1;
                    isChange = true;
                }

                saveSn(codingId, codeFormat, lsm);

                // An empty return means the submitted code stands.
                if (!isChange) {
                    return "";
                }
                coding = codingSn(codeFormat, lsm);
            }
            logger.info("{}-{}取到了编码{},codingId={}", user.getTrueName(), user.getUserId(), coding, codingId);
            return coding;
        }
        return coding;
    }

    /***
     * 1.先根据id和格式查询最大流水号
     * 2.比较当前流水号和最大流水号的大小
     * 3.不存在则新增一条记录，大于则更新该记录
     */
    public Boolean saveSn(Long codingId, String codeFormat, int lsm) {
        QueryWrapper<CodingSn> que = new QueryWrapper<CodingSn>();
        que.eq("coding_Id", codingId);
        que.eq("coding_Format", codeFormat);
        List<CodingSn> snLsit = this.list(que);
        User user = null;
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            user = (User) session.getAttribute("user");
        } catch (Exception e) {
            user = new User();
        }

        // A new row records its creator; an update carries the existing row's id, so saveOrUpdate
        // updates that row instead of inserting one.
        CodingSn codingSn = new CodingSn();
        if (snLsit.size() == 0) {
            codingSn.setCodingId(codingId);
            codingSn.setCodingFormat(codeFormat);
            codingSn.setCurrentSn(lsm);
            codingSn.setCreateUserId(user.getUserId());
            codingSn.setCreateUserName(user.getTrueName());
            codingSn.setCreateTime(new Date());
        } else {
            // The stored serial only increases: a lower or equal lsm returns true without writing.
            if (lsm > snLsit.get(0).getCurrentSn()) {
                CodingSn codin = snLsit.get(0);
                codingSn.setCodingSnId(codin.getCodingSnId());
                codingSn.setCurrentSn(lsm);
                codingSn.setModifyUserId(user.getUserId());
                codingSn.setModifyUserName(user.getTrueName());
                codingSn.setModifyTime(new Date());

            } else {
                return true;
            }
        }
        try {
            boolean ret = saveOrUpdate(codingSn);
            return ret;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }


    /**
     * Turns the mapper's null, as when no row exists, into 0.
     */
    @Override
    public int selectMaxSn(Long codingId) {
        Integer maxSn = this.baseMapper.selectMaxSn(codingId);
        return maxSn == null ? 0 : maxSn;
    }


    /**
     * Prints "0013" and "RK-20210429-0235"; codingSn needs no injected services, so a bare
     * instance works.
     */
    public static void main(String[] args) {
        int i = 13;
        String format = String.format("%04d", i);
        System.out.println(format);
        CodingSnServiceImpl codingSnService = new CodingSnServiceImpl();
        String s = codingSnService.codingSn("RK-20210429-[####]", 235);
        System.out.println(s);

    }

}
