/*
 * Adds lookups by keyword name, plain or multi-level, and a sort number per keyword type to the
 * generic Keyword CRUD service.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.Keyword;

/**
 * <p>
 * 关键字表 服务类
 * </p>
 *
 */
public interface KeywordService extends IService<Keyword> {

    int selectMaxSortNum(String keywordType);

    Keyword getByKeywordName(String keywordName);

    Keyword getMultiByKeywordName(String name);
}
