package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.Group;

/**
 * <p>
 * 群表 Mapper 接口
 * </p>
 *
 */
public interface GroupMapper extends BaseMapper<Group> {

}
