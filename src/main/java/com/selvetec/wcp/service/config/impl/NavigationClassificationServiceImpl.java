/*
 * Saves, loads and deletes navigation classifications, caching single classifications in
 * "navigationClassificatnCache" by id. Deleting a module first clears the columns of each of its
 * classifications through the column service. It then removes the classifications themselves and
 * clears the whole classification cache.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.NavigationClassificationMapper;
import com.selvetec.wcp.data.entity.config.NavigationClassification;
import com.selvetec.wcp.service.config.NavigationClassificationColumnService;
import com.selvetec.wcp.service.config.NavigationClassificationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class NavigationClassificationServiceImpl extends ServiceImpl<NavigationClassificationMapper, NavigationClassification> implements NavigationClassificationService {

    @Autowired
    private NavigationClassificationColumnService classificationColumnConService;

    private static final Logger logger = LoggerFactory.getLogger(NavigationClassificationServiceImpl.class);

    @Override
    public int selectMaxSortNum(Long parentId, Long moduleId) {
        // The mapper receives its two filters as a map under the keys moduleId and parentId.
        Map<String, Long> map = new HashMap<>();
        map.put("moduleId", moduleId);
        map.put("parentId", parentId);
        return baseMapper.selectMaxSortNum(map);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnCache", key = "#classificationId")
    public Boolean saveNavigationClassification(NavigationClassification classification, String classificationId) {
        // The separate classificationId argument is only the eviction key and is not copied into
        // the entity.
        return this.saveOrUpdate(classification);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnCache", key = "#classificationId")
    public Boolean deleteNavigationClassificationById(String classificationId) {
        return this.removeById(classificationId);
    }

    @Override
    @Cacheable(value = "navigationClassificatnCache", key = "#classificationId")
    public NavigationClassification getNavigationClassificationById(String classificationId) {
        return this.getById(classificationId);
    }

    @Override
    @CacheEvict(value = "navigationClassificatnCache", allEntries = true)
    public Boolean deleteByModuleId(Long moduleId) {
        QueryWrapper<NavigationClassification> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        // The list query sits outside the try block, so a failure there propagates to the caller
        // instead of returning false.
        List<NavigationClassification> classificationList = this.list(query);
        try {
            for (NavigationClassification classification : classificationList) {
                Long classificationId = classification.getClassificationId();
                // The Long id is turned into a string to match the column service's String key, so
                // that service's eviction for this classification runs.
                classificationColumnConService.deleteClassificationColumn(classificationId.toString());
            }
            this.remove(query);
            return true;
        } catch (Exception e) {
            // A failure during column or classification removal is logged at info level with only
            // the message and reported as false.
            logger.info(e.getMessage());
        }
        return false;
    }
}
