/*
 * Reads and orders the parameters that belong to a keyword, flat or as a multi-level tree, on top
 * of the generic KeywordParam CRUD service.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.List;

/**
 * <p>
 * 关键字参数表 服务类
 * </p>
 *
 */
public interface KeywordParamService extends IService<KeywordParam> {

    int selectMaxSortNum(Long keywordId);

    /**
     * The parent id narrows the multi-level maximum.
     */
    int selectMultiMaxSortNum(Long parentId, Long keywordId);

    KeywordParam getKeywordParam(Long keywordId, String paramName);

    List<KeywordParam> getKeywordParamList(Long keywordId);

    /**
     * Uses the same keyword filter as getKeywordParamList, with the order fixed to ascending sort
     * number.
     */
    List<KeywordParam> getKeywordParamListOrderBySortNumAsc(Long keywordId);

    TreeVO getMulitKeywordTree(Long id);
}
