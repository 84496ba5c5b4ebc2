/*
 * Manages module operations and the rows that depend on them. Deleting an operation removes the
 * operation row, then its view-operation and form-operation links, then the permission named in it
 * for its module. Each of these later steps runs only when the operation row was actually removed.
 * Module-level deletes send each of the module's operations through that same path. Single
 * operations are cached in "operationCache" by id, while lookups by view or form and paged keyword
 * searches go straight to mapper queries.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.OperationMapper;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.service.config.FormOperationService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.ViewOperationService;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class OperationServiceImpl extends ServiceImpl<OperationMapper, Operation> implements OperationService {

    @Autowired
    public ViewOperationService viewOperationService;

    @Autowired
    public FormOperationService formOperationService;

    @Autowired
    public PermissionService permissionService;

    @Override
    @CacheEvict(value = "operationCache", allEntries = true)
    public Boolean deleteByModuleId(Long moduleId) {
        // These deleteOperation calls run on this instance rather than through the proxy, so the
        // per-id eviction does not fire. This method's allEntries eviction covers it instead.
        List<Operation> list = getOperationListByModuleId(moduleId);
        for (Operation operation : list) {
            this.deleteOperation(operation);
        }
        return true;
    }

    @Override
    public Boolean deleteByModuleIds(List<Long> ids) {
        for (Long moduleId : ids) {
            this.deleteByModuleId(moduleId);
        }
        return true;
    }

    @Override
    public List<Operation> getOperationListByViewId(Long viewId) {
        return baseMapper.getOperationListByViewId(viewId);
    }

    @Override
    public List<Operation> getOperationListByFormId(Long formId) {
        return baseMapper.getOperationListByFormId(formId);
    }

    @Override
    public List<Operation> getOperationListByModuleId(Long moduleId) {
        QueryWrapper<Operation> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        return this.list(query);
    }

    @Override
    @CacheEvict(value = "operationCache", key = "#operation.operationId")
    public Boolean saveOperation(Operation operation) {
        return this.saveOrUpdate(operation);
    }

    @Override
    @CacheEvict(value = "operationCache", key = "#operationId")
    public Boolean deleteOperation(Long operationId) {
        // Loads the full operation first, because the cascade needs its permission name and module
        // id as well as the id.
        Operation operation = this.getOperationById(operationId);
        return this.deleteOperation(operation);
    }

    @Override
    @CacheEvict(value = "operationCache", key = "#operation.operationId")
    public Boolean deleteOperation(Operation operation) {
        // Dependent rows are cleared only when the operation row itself was removed, so a second
        // delete of the same id leaves links and permissions untouched.
        if (this.removeById(operation.getOperationId())) {
            QueryWrapper<ViewOperation> deleteViewOperationWrapper = new QueryWrapper<ViewOperation>();
            deleteViewOperationWrapper.eq("operation_id", operation.getOperationId());
            this.viewOperationService.remove(deleteViewOperationWrapper);

            QueryWrapper<FormOperation> deleteFormOperationWrapper = new QueryWrapper<FormOperation>();
            deleteFormOperationWrapper.eq("operation_id", operation.getOperationId());
            this.formOperationService.remove(deleteFormOperationWrapper);

            // An operation with a null or empty permission name has no permission to remove.
            // Otherwise the permission is looked up by name within the operation's module.
            if (operation.getPermissionName() != null && !"".equals(operation.getPermissionName())) {
                Permission permission = this.permissionService.getPermissionByName(operation.getPermissionName(), operation.getModuleId());
                if (permission != null) {
                    this.permissionService.deletePermission(permission.getPermissionId());
                }
            }

        }
        // Returns true whether or not a row was removed.
        return true;
    }

    @Override
    @Cacheable(value = "operationCache", key = "#operationId")
    public Operation getOperationById(Long operationId) {
        return this.getById(operationId);
    }

    @Override
    public boolean getOperationNameIsExists(Long operationId, String operationName, Long moduleId) {
        QueryWrapper<Operation> queryWrapper = new QueryWrapper<>();
        // With no id, the check looks for any operation of that name in the module, as when adding
        // one. With an id, that operation is excluded, so keeping an operation's current name is
        // not reported as a clash.
        if (operationId == null) {
            queryWrapper.eq("operation_name", operationName).eq("module_id", moduleId);
        } else {
            queryWrapper.ne("operation_id", operationId).eq("module_id", moduleId).eq("operation_name", operationName);
        }
        int count = this.count(queryWrapper);

        return count > 0;
    }

    @Override
    public List<Operation> selectWithOperation(PagedSortedAndFilteredInputDto pageInput, Long moduleId) {
        Map<String, Object> data = new HashMap<String, Object>();

        int currPage = pageInput.getPage();
        int pageSize = pageInput.getRows();
        // Trace: page 1 with 10 rows gives currIndex 0 and pageSize 10; page 3 with 10 rows gives
        // currIndex 21 and pageSize 30. The value stored as pageSize is page times rows, and both
        // values go to the mapper unchanged.
        if (currPage > 1) {
            data.put("currIndex", (currPage - 1) * pageSize + 1);
        } else {
            data.put("currIndex", (currPage - 1) * pageSize);
        }
        String keyWord = pageInput.getSearchText();

        data.put("pageSize", pageSize * currPage);
        data.put("keyWord", keyWord);
        data.put("moduleId", moduleId);

        return baseMapper.selectWithOperation(data);
    }

    @Override
    public Integer selectCountWithOperation(PagedSortedAndFilteredInputDto pageInput, Long moduleId) {
        Map<String, Object> data = new HashMap<String, Object>();

        // Uses the same keyWord and moduleId filters as selectWithOperation but no paging values,
        // so the count covers all matching rows.
        String keyWord = pageInput.getSearchText();
        data.put("keyWord", keyWord);
        data.put("moduleId", moduleId);

        return baseMapper.selectCountWithOperation(data);

    }

}
