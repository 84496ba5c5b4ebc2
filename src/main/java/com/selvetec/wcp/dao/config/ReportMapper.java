/*
 * Report mapper: BaseMapper CRUD plus a max sort number per module.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Report;

/**
 * <p>
 * 报表配置表 Mapper 接口
 * </p>
 *
 */
public interface ReportMapper extends BaseMapper<Report> {

    /**
     * Primitive int, so a null result makes MyBatis throw.
     */
    int selectMaxSortNum(Long moduleId);
}
