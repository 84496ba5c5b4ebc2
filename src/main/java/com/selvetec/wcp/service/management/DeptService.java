/*
 * Extends the generic Dept CRUD service with code lookup under a parent, tree, user and name
 * lookups, and dedicated save and delete methods.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.Dept;

import java.util.List;

/**
 * <p>
 * 部门表 服务类
 * </p>
 *
 */
public interface DeptService extends IService<Dept> {

    String selectMaxDeptCode(Long parentId);

    /**
     * The tree is built per dept id.
     */
    List<Dept> getDeptTree(Long deptId);

    List<Dept> getSubDeptListByUserId(Long userId);

    Dept getDeptByDeptName(String deptName);

    List<Dept> getAllDeptList();

    boolean saveDept(Dept dept);

    boolean deleteDept(Dept dept);
}
