package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.Keyword;

/**
 * <p>
 * 业务系统 Mapper 接口
 * </p>
 *
 */
public interface KeywordMapper extends BaseMapper<Keyword> {
	
	/**
	 * 获取排序号的最大值
	 */
	public int selectMaxSortNum(String keywordType);

}
