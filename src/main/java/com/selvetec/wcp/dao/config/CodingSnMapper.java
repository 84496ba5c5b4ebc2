/*
 * MyBatis-Plus mapper for CodingSn rows, adding a max serial query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.CodingSn;

/**
 * <p>
 * 编号流水号明细表 Mapper 接口
 * </p>
 *
 */
public interface CodingSnMapper extends BaseMapper<CodingSn> {

    /**
     * Boxed, so a null result reaches callers.
     */
    Integer selectMaxSn(Long id);
}
