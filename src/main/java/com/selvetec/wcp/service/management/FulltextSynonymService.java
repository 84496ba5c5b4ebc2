package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FulltextSynonym;

/**
 * <p>
 * 全文检索同义词表 服务类
 * </p>
 *
 */
public interface FulltextSynonymService extends IService<FulltextSynonym> {

}
