/*
 * MyBatis-Plus mapper for FormatReading; BaseMapper supplies every query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FormatReading;

public interface FormatReadingMapper  extends BaseMapper<FormatReading>{

}
