/*
 * Manages the columns attached to a navigation classification: listing them in sort order, saving,
 * deleting, renumbering and changing their sort type. Lists are cached in
 * "navigationClassificatnColumnCache" under the classification id, and each write evicts that one
 * key. For that reason several methods take a classificationId that serves only as the eviction
 * key.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.NavigationClassificationColumnMapper;
import com.selvetec.wcp.data.entity.config.NavigationClassificationColumn;
import com.selvetec.wcp.service.config.NavigationClassificationColumnService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class NavigationClassificationColumnServiceImpl extends ServiceImpl<NavigationClassificationColumnMapper, NavigationClassificationColumn> implements NavigationClassificationColumnService {


    @Override
    public int selectMaxSortNum(Long classificationId) {
        // Delegates to the mapper's max-sort-number query for the given classification.
        return this.baseMapper.selectMaxSortNum(classificationId) ;
    }

    @Override
    @CacheEvict(value = "navigationClassificatnColumnCache", key = "#classificationId")
    public Boolean saveClassificationColumn(List<NavigationClassificationColumn> columnList, String classificationId) {
        // classificationId is not applied to the rows; it only selects which cached list to evict.
        return this.saveOrUpdateBatch(columnList);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnColumnCache", key = "#navigationClassificationColumn.classificationId")
    public Boolean saveClassificationColumn(NavigationClassificationColumn navigationClassificationColumn) {
        return this.saveOrUpdate(navigationClassificationColumn);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnColumnCache", key = "#classificationId")
    public Boolean deleteClassificationColumn(String classificationId) {
        QueryWrapper<NavigationClassificationColumn> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("classification_id",classificationId);
        return this.remove(queryWrapper);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnColumnCache", key = "#classificationId")
    public Boolean deleteNotInIdClassificationColumn(List<Long> idList, String classificationId) {
        QueryWrapper<NavigationClassificationColumn> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("classification_id",classificationId);
        // The exclusion is added only when idList is non-empty, so an empty list removes every
        // column of the classification. For example, idList [5, 7] removes all of the
        // classification's columns except ids 5 and 7. idList must not be null, because isEmpty is
        // called on it.
        queryWrapper.notIn(!idList.isEmpty(), "classification_column_Id",idList);
        return this.remove(queryWrapper);
    }

    @Override
    @Cacheable(value = "navigationClassificatnColumnCache", key = "#classificationId")
    public List<NavigationClassificationColumn> getListColumnByClassificationId(String classificationId) {
        QueryWrapper<NavigationClassificationColumn> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("classification_id",classificationId);
        // Ascending sort_num gives the order that saveSortNum writes.
        queryWrapper.orderByAsc("sort_num");
        return this.list(queryWrapper);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnColumnCache", key = "#classificationId")
    public Boolean updateSortType(Long classificationColumnId, String sortType, String classificationId) {
        UpdateWrapper<NavigationClassificationColumn> updateWrapper = new UpdateWrapper<>();
        updateWrapper.set("sort_type",sortType);
        // Only the column id restricts the update; classificationId plays no part in the WHERE
        // clause and serves as the cache key.
        updateWrapper.eq("classification_column_id",classificationColumnId);
        return  this.update(updateWrapper);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnColumnCache", key = "#classificationId")
    public Boolean saveSortNum(List<NavigationClassificationColumn> columnList, String classificationId) {

        // Sort numbers follow list position starting at 1 and overwrite whatever the client sent.
        // A list [c, a, b] is saved as c=1, a=2, b=3.
        for (int i = 0; i < columnList.size(); i++) {
            NavigationClassificationColumn classificationColumn = columnList.get(i);
            //改变list集合顺序的数据，前台选择数据有变更，实际sortNum应该也变更为正确的。
            classificationColumn.setSortNum(i+1);
        }
        return this.saveOrUpdateBatch(columnList);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnColumnCache", key = "#classificationId")
    public Boolean deleteClassificationColumnById(Long classificationColumnId,String classificationId) {
        // Removes by column id alone; classificationId is only the eviction key.
        return this.removeById(classificationColumnId);
    }


}
