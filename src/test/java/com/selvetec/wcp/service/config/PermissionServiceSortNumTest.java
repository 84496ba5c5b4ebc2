/*
 * Checks that the permission service's largest-sort-number lookup returns the maximum sort number
 * among the direct children of one parent, and 0 when the parent has none. Rows get fixed ids
 * derived from BASE and are saved through the service; one range delete runs before and after each
 * test, so a failed run leaves nothing for the next.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * PermissionMapper.selectMaxSortNum: the largest sort number of a parent permission's children.
 */
public class PermissionServiceSortNumTest extends ContextTestBase {

    /**
     * Every id used here is BASE plus an offset below 1000, which keeps it inside the
     * BASE..BASE+999 range that cleanUp deletes.
     */
    private static final long BASE = 91_000_012_000L;

    @Autowired
    private PermissionService permissionService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_permission where permission_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumOfChildren() {
        save(BASE + 1, 0L, 1);
        // The children of BASE + 1 have sort numbers 4 and 7, so the expected maximum is 7. The
        // grandchild saved next, with 2, counts only for its own parent BASE + 11.
        save(BASE + 11, BASE + 1, 4);
        save(BASE + 12, BASE + 1, 7);
        save(BASE + 21, BASE + 11, 2);

        assertEquals(7, permissionService.selectMaxSortNum(BASE + 1));
        assertEquals(2, permissionService.selectMaxSortNum(BASE + 11));
        // BASE + 12 has no children, and the lookup is expected to give 0 rather than null.
        assertEquals(0, permissionService.selectMaxSortNum(BASE + 12));
    }

    private void save(long id, long parentId, int sortNum) {
        Permission permission = new Permission();
        permission.setPermissionId(id);
        permission.setParentId(parentId);
        permission.setPermissionName("MAPPER_TEST." + id);
        permission.setSortNum(sortNum);
        permissionService.save(permission);
    }
}
