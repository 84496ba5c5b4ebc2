package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FormColumn;

/**
 * <p>
 * 窗口字段表 Mapper 接口
 * </p>
 *
 */
public interface FormColumnMapper extends BaseMapper<FormColumn> {

}
