package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.KeywordParam;

import java.util.Map;

/**
 * <p>
 * 检索条件 Mapper 接口
 * </p>
 *
 */
public interface KeywordParamMapper extends BaseMapper<KeywordParam> {
	
	/**
	 * 获取排序号的最大值
	 */
	public int selectMaxSortNum(Long keywordId);
	
	/**
	 * 获取特殊排序号的最大值
	 */
	public int selectMultiMaxSortNum(Map<String,Long> map);

}
