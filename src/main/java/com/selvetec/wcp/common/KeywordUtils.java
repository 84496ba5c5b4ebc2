/*
 * Turns a user's security level into a display label wrapped in parentheses, using the parameters
 * of a keyword looked up by a fixed name; all three services are fetched from the Spring context
 * on each call.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.management.Keyword;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.service.management.KeywordService;
import com.selvetec.wcp.service.management.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeywordUtils {
	public static String getSecurityNameByUserId(Long userId) {
		UserService userService = (UserService) SpringContextUtil.getBean("userServiceImpl");
		KeywordService keywordService = (KeywordService) SpringContextUtil.getBean("keywordServiceImpl");
		KeywordParamService paramService = (KeywordParamService) SpringContextUtil.getBean("keywordParamServiceImpl");
		User user = userService.getUserById(userId);
		Keyword keyword = keywordService.getByKeywordName("涉密等级");
		// Stays empty when the keyword does not exist, which yields an empty label.
		List<KeywordParam> listParam = new ArrayList<>();
		if(keyword != null) {
			listParam = paramService.getKeywordParamList(keyword.getKeywordId());
		}
		Map<Integer,String> mapValue = new HashMap<>();
		for(KeywordParam param:listParam) {
			// Each paramValue must parse as an integer; duplicate values keep the last name.
			mapValue.put(Integer.valueOf(param.getParamValue()), param.getParamName());
		}
		// For example, a level mapped to name N returns "(N)", and an unmapped level returns the
		// empty string.
		String value = mapValue.get(user.getSecurityLevel());
		if(value == null) value = "";
		else value="("+value+")";
		return value;
	}
}
