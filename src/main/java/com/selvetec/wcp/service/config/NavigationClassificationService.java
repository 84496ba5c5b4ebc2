/*
 * Extends MyBatis-Plus IService CRUD for NavigationClassification entities with a maximum sort
 * number per parent and module, save, lookup and delete by String id, and deletion by module id.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.NavigationClassification;

public interface NavigationClassificationService extends IService<NavigationClassification> {

    int selectMaxSortNum(Long parentId, Long moduleId);

    /**
     * classificationId is passed separately from the classification entity.
     */
    Boolean saveNavigationClassification(NavigationClassification classification, String classificationId);

    Boolean deleteNavigationClassificationById(String id);

    NavigationClassification getNavigationClassificationById(String id);

    Boolean deleteByModuleId(Long moduleId);
}
