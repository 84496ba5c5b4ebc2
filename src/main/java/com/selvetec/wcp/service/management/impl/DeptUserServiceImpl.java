package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.DeptUserMapper;
import com.selvetec.wcp.data.entity.management.DeptUser;
import com.selvetec.wcp.service.management.DeptUserService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 组织用户 服务实现类
 * </p>
 *
 */
@Service
public class DeptUserServiceImpl extends ServiceImpl<DeptUserMapper, DeptUser> implements DeptUserService {

}
