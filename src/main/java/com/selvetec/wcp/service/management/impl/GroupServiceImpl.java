package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.GroupMapper;
import com.selvetec.wcp.data.entity.management.Group;
import com.selvetec.wcp.service.management.GroupService;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 工作组表 服务实现类
 * </p>
 * The bean keeps the default name groupServiceImpl, which DistributeCompleteListener looks up.
 *
 */
@Service
public class GroupServiceImpl extends ServiceImpl<GroupMapper, Group> implements GroupService {

    /**
     * 按所属部门、群组名称、群组编号查询群组
     * The group must belong to the department deptId; an empty name or number is not used as a
     * condition. With several matches the first by sort number is returned, with none null.
     */
    @Override
    public Group getGroupByInfo(Long deptId, String groupName, String groupNum) {
        QueryWrapper<Group> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("group_dept_id", deptId);
        if (StringUtils.isNotEmpty(groupName)) {
            queryWrapper.eq("group_name", groupName);
        }
        if (StringUtils.isNotEmpty(groupNum)) {
            queryWrapper.eq("group_code", groupNum);
        }
        queryWrapper.orderByAsc("sort_num");
        return getOne(queryWrapper, false);
    }
}
