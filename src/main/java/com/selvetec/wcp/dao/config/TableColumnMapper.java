package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.TableColumn;

/**
 * <p>
 * 数据库表的字段 Mapper 接口
 * </p>
 *
 */
public interface TableColumnMapper extends BaseMapper<TableColumn> {

}
