/*
 * Manages organisation (department) rows: lookups by name and user, tree and max-code queries
 * handed to the mapper, and save and delete. The full ordered department list is cached under the
 * single key 'allDept' in allDeptCache, and both save and delete evict that key so the next
 * getAllDeptList call reloads from the table.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.DeptMapper;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.service.management.DeptService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 取组织信息 服务实现类
 * </p>
 *
 */
@Service
public class DeptServiceImpl extends ServiceImpl<DeptMapper, Dept> implements DeptService {


    /**
     * Delegates to the mapper query for the largest dept code under the given parent.
     */
    @Override
    public String selectMaxDeptCode(Long parentDeptId) {
        return baseMapper.selectMaxDeptCode(parentDeptId);
    }

    /**
     * Delegates to the mapper's tree query rooted at the given department.
     */
    @Override
    public List<Dept> getDeptTree(Long deptId) {
        return baseMapper.getDeptTree(deptId);
    }

    @Override
    public Dept getDeptByDeptName(String deptName) {
        QueryWrapper<Dept> query = new QueryWrapper<>();
        query.eq("dept_name", deptName);
        //只取一条，避免 getOne 在多条结果时出错
        query.last("LIMIT 1");
        return getOne(query);
    }


    /**
     * 获取全部组织列表
     *
     * @return
     */
    @Override
    @Cacheable(value = "allDeptCache", key = "'allDept'")
    public List<Dept> getAllDeptList() {
        // Orders by sort_num ascending, so cached callers get departments in display order.
        QueryWrapper<Dept> queryWrapper = new QueryWrapper<>();
        queryWrapper.orderByAsc("sort_num");
        List<Dept> deptList = list(queryWrapper);
        return deptList;
    }

    /**
     * 通过用户ID获取组织列表
     *
     * @param userId
     * @return
     */
    @Override
    public List<Dept> getSubDeptListByUserId(Long userId) {
        // Keeps only departments that have a sys_dept_user row linking them to the user; the
        // subquery refers to the outer table as sys_dept.
        QueryWrapper<Dept> queryWrapper = new QueryWrapper<>();
        // The user ID is concatenated into the SQL text; a null ID yields "a.user_id=null", which
        // matches no rows.
        queryWrapper.exists("select 1 from sys_dept_user a where a.dept_id=sys_dept.dept_id and a.user_id=" + userId);
        List<Dept> deptList = list(queryWrapper);
        return deptList;
    }

    /**
     * 保存组织信息
     *
     * @param dept
     * @return
     */
    @Override
    @Caching(evict = {
            @CacheEvict(value = "allDeptCache", key = "'allDept'")
    })
    public boolean saveDept(Dept dept) {
        // Inserts when the entity has no ID, otherwise updates; the list cache is evicted either
        // way.
        return this.saveOrUpdate(dept);
    }

    /**
     * 删除组织
     *
     * @param dept
     * @return
     */
    @Override
    @Caching(evict = {
            @CacheEvict(value = "allDeptCache", key = "'allDept'")
    })
    public boolean deleteDept(Dept dept) {
        // Deletes by dept code prefix, not by ID, so the department and every department whose
        // code starts with it go together.
        QueryWrapper<Dept> queryWrapper = new QueryWrapper<>();
        // With dept code "001", this becomes dept_code LIKE '001%', removing "001", "00101" and
        // "0010203".
        queryWrapper.likeRight("dept_code", dept.getDeptCode());
        return remove(queryWrapper);
    }
}
