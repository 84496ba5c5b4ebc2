package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.Group;

/**
 * <p>
 * 工作组表 服务类
 * </p>
 *
 */
public interface GroupService extends IService<Group> {
    /**
     * The group is matched on dept id, name and number together.
     */
    Group getGroupByInfo(Long deptId, String groupName, String groupNum);
}
