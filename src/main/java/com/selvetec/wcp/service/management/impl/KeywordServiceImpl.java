/*
 * Looks up keyword rows by name, split by keyword_type, and reads the highest sort number for a
 * type from the mapper.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.KeywordMapper;
import com.selvetec.wcp.data.entity.management.Keyword;
import com.selvetec.wcp.service.management.KeywordService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 关键词表 服务实现类
 * </p>
 *
 */
@Service
public class KeywordServiceImpl extends ServiceImpl<KeywordMapper, Keyword> implements KeywordService {

    @Override
    public int selectMaxSortNum(String keywordType) {
        return baseMapper.selectMaxSortNum(keywordType);
    }

	@Override
	public Keyword getByKeywordName(String keyworName) {
		QueryWrapper<Keyword>queryKeyword=new QueryWrapper<Keyword>();
    	queryKeyword.eq("keyword_name", keyworName);
    	// getByKeywordName matches keyword_type 1 only, and getMultiByKeywordName runs the same
    	// lookup with type 0.
    	queryKeyword.eq("keyword_type", 1);
    	// Returns null both when no row matches and when getOne throws, for example when several
    	// rows share the name and type, so callers cannot tell the two cases apart.
    	try {
			return getOne(queryKeyword);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Keyword getMultiByKeywordName(String keyworName) {
		QueryWrapper<Keyword>queryKeyword=new QueryWrapper<Keyword>();
    	queryKeyword.eq("keyword_name", keyworName);
    	queryKeyword.eq("keyword_type", 0);
    	try {
			return getOne(queryKeyword);
		} catch (Exception e) {
			return null;
		}
	}
}
