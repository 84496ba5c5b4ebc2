/*
 * Extends MyBatis-Plus IService CRUD for NavigationClassificationColumn entities with operations
 * scoped to one classification: saving, deleting, updating sort type and sort order, listing and
 * finding the maximum sort number.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.NavigationClassificationColumn;

import java.util.List;

public interface NavigationClassificationColumnService extends IService<NavigationClassificationColumn> {

    /**
     * Scoped by a Long classificationId, while the other methods take classification ids as Strings.
     */
    int selectMaxSortNum(Long classificationId);

    /**
     * This batch overload takes the classification id as a String, while the single-entity
     * overload below takes no classification id.
     */
    Boolean saveClassificationColumn(List<NavigationClassificationColumn> navigationClassificationColumns, String id);

    Boolean saveClassificationColumn(NavigationClassificationColumn navigationClassificationColumn);

    Boolean deleteClassificationColumn(String classificationId);

    Boolean deleteNotInIdClassificationColumn(List<Long> ids, String classificationId);

    Boolean deleteClassificationColumnById(Long id, String classificationId);

    /**
     * sortType is passed as a String, not a number.
     */
    Boolean updateSortType(Long classificationColumnId, String sortType, String classificationId);

    /**
     * Receives the columns whose sort numbers change, scoped by the String classification id.
     */
    Boolean saveSortNum(List<NavigationClassificationColumn> updateNavigationClassificationColumns, String classificationId);

    List<NavigationClassificationColumn> getListColumnByClassificationId(String classificationId);
}
