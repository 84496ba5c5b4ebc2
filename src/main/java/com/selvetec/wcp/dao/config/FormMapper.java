package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Form;

/**
 * <p>
 * 窗口信息表 Mapper 接口
 * </p>
 *
 */
public interface FormMapper extends BaseMapper<Form> {

}
