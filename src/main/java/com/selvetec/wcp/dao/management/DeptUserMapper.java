package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.DeptUser;

/**
 * <p>
 * 部门用户 Mapper 接口
 * </p>
 *
 */
public interface DeptUserMapper extends BaseMapper<DeptUser> {

}
