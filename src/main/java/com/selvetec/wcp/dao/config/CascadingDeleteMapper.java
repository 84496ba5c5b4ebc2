/*
 * MyBatis-Plus mapper giving standard CRUD for CascadingDelete entities through BaseMapper.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.CascadingDelete;

public interface CascadingDeleteMapper  extends BaseMapper<CascadingDelete> {

}
