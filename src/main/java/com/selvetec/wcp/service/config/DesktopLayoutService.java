/*
 * Extends MyBatis-Plus IService CRUD for DesktopLayout entities with sort-number, enabling-state
 * and per-user lookups, plus save and delete operations that report a Boolean.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.DesktopLayout;

import java.util.List;

public interface DesktopLayoutService extends IService<DesktopLayout> {

    int selectMaxSortNum();

    List<DesktopLayout> getDesktopLayoutList(int enablingState);

    Boolean saveLayout(DesktopLayout layout);

    Boolean deleteLayout(Long id);

    DesktopLayout getCustomDesktopLayoutByUserId(Long userId);
}
