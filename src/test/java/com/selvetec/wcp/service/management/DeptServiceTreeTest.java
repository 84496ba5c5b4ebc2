/*
 * Checks two department queries. One gives the names on the path from the top department down to a
 * given one. The other gives the greatest code among a department's direct children, or null when
 * it has none. Setup builds a three-level tree plus a second top-level department. Cleanup runs
 * first in setup and again after each test.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Dept;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * DeptMapper: the tree path of a department (from the top down to it) and the largest code among
 * a department's children.
 */
public class DeptServiceTreeTest extends ContextTestBase {

    private static final long BASE = 91_000_102_000L;

    @Autowired
    private DeptService deptService;

    @Before
    public void insertRows() {
        // cleanUp is annotated only @After, so setup calls it to remove leftovers under these
        // fixed ids before inserting.
        cleanUp();
        save(BASE + 1, 0L, "9201", "Company");
        save(BASE + 2, BASE + 1, "9201.0001", "Division");
        save(BASE + 3, BASE + 1, "9201.0002", "Other division");
        save(BASE + 4, BASE + 2, "9201.0001.0001", "Team");
        // This second top-level department has a code that starts with the first root's code
        // "9201" but is not under it. None of the expected results include it.
        save(BASE + 5, 0L, "92011", "Look-alike");
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_dept where dept_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void treePathOfDepartment() {
        // For the team, the path runs top-down from Company through Division to Team.
        assertEquals(Arrays.asList("Company", "Division", "Team"),
                deptService.getDeptTree(BASE + 4).stream().map(Dept::getDeptName).collect(Collectors.toList()));
        // A top-level department's path holds only itself.
        assertEquals(Arrays.asList("Company"),
                deptService.getDeptTree(BASE + 1).stream().map(Dept::getDeptName).collect(Collectors.toList()));
    }

    @Test
    public void maxCodeOfChildren() {
        // The children of BASE + 1 have codes "9201.0001" and "9201.0002", so the greatest is
        // "9201.0002". The leaf BASE + 4 has no children and gives null, not an empty string.
        assertEquals("9201.0002", deptService.selectMaxDeptCode(BASE + 1));
        assertEquals("9201.0001.0001", deptService.selectMaxDeptCode(BASE + 2));
        assertNull(deptService.selectMaxDeptCode(BASE + 4));
    }

    private void save(long id, long parentId, String code, String name) {
        Dept dept = new Dept();
        dept.setDeptId(id);
        dept.setParentId(parentId);
        dept.setDeptCode(code);
        dept.setDeptName(name);
        deptService.save(dept);
    }
}
