/*
 * MyBatis-Plus mapper for FormColumnData; BaseMapper supplies every query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FormColumnData;

public interface FormColumnDataMapper extends BaseMapper<FormColumnData> {

}
