package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.DeptUser;

/**
 * <p>
 * 部门用户表 服务类
 * </p>
 *
 */
public interface DeptUserService extends IService<DeptUser> {

}
