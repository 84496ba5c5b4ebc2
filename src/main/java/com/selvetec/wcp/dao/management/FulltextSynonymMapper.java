package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FulltextSynonym;

/**
 * <p>
 * 同义词表
 * </p>
 *
 */
public interface FulltextSynonymMapper extends BaseMapper<FulltextSynonym> {

}
