/*
 * Extends MyBatis-Plus IService CRUD for Operation entities with listings by view, form or module
 * id, module-scoped deletes, save, lookup, a name-existence check and a paged query.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.List;

public interface OperationService extends IService<Operation> {

    Boolean deleteByModuleId(Long moduleId);

    Boolean deleteByModuleIds(List<Long> moduleIds);

    List<Operation> getOperationListByViewId(Long viewId);

    List<Operation> getOperationListByFormId(Long formId);

    List<Operation> getOperationListByModuleId(Long moduleId);

    Boolean saveOperation(Operation operation);

    Boolean deleteOperation(Long id);

    /**
     * Overload of deleteOperation that takes the entity instead of its Long id.
     */
    Boolean deleteOperation(Operation operation);

    Operation getOperationById(Long id);

    /**
     * Returns a primitive boolean, unlike the Boolean results elsewhere here, and takes the record
     * id, name and module id together.
     */
    boolean getOperationNameIsExists(Long id, String name, Long moduleId);

    /**
     * The list and count take the same pageInput and moduleId, so they pair as page and total.
     */
    List<Operation> selectWithOperation(PagedSortedAndFilteredInputDto pageInput, Long moduleId);

    Integer selectCountWithOperation(PagedSortedAndFilteredInputDto pageInput, Long moduleId);
}
