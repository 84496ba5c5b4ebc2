/*
 * Drives the department endpoints as the administrator and checks the results both in JSON answers
 * and directly in sys_dept and sys_account. Every name starts with the inherited prefix, so
 * cleanUp can remove this class's rows with a LIKE on it. save posts a department map to saveDept,
 * asserts success with the whole answer as the message, and returns the saved row, whose deptId
 * and deptCode the tests reuse. A department with a user anywhere below it refuses deletion until
 * that user is gone.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The department tree made, renamed and deleted from the page, and the codes its rows get. */
public class DeptControllerTest extends AdminTestBase {

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_account where user_name like ?", prefix + "%");
        // Both tables are cleared by the prefix: accounts by user_name, departments by dept_name.
        jdbcTemplate.update("delete from sys_dept where dept_name like ?", prefix + "%");
    }

    @Test
    public void departmentTreeIsMadeRenamedAndDeleted() throws Exception {
        mvc.perform(get("/management/dept").cookie(admin)).andExpect(view().name("management/dept/index"));
        // Parent id "1" puts the new department directly under the row with id 1.
        JSONObject parent = save(null, "1", prefix + "部");
        JSONObject child = save(null, parent.getString("deptId"), prefix + "科");
        // The account is inserted by hand with the department's name, so the rename below can be
        // seen in it.
        jdbcTemplate.update("insert into sys_account (user_id, user_name, true_name, dept_id, dept_name) values (?, ?, ?, ?, ?)",
                System.nanoTime(), prefix + "u", "u", child.getLongValue("deptId"), prefix + "科");

        JSONArray tree = JSON.parseArray(postFormText("/management/dept/listDeptByTree", "deptId", parent.getString("deptId")));
        // Listing from the parent gives it as the single root, and its first child is the child
        // department.
        assertEquals(prefix + "科", tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("text"));

        save(child.getString("deptId"), parent.getString("deptId"), prefix + "新科");
        assertEquals(prefix + "新科", postForm("/management/dept/getDeptInfo", "deptId", child.getString("deptId")).getString("deptName"));
        // Renaming the department also rewrote dept_name in the account that belongs to it.
        assertEquals(prefix + "新科", jdbcTemplate.queryForObject("select dept_name from sys_account where user_name = ?", String.class, prefix + "u"));

        // The body is the bare id. The refusal names the child department, under its new name, as
        // the one holding a user, so the check looks down the subtree.
        JSONObject refused = postJson("/management/dept/deleteDept", parent.getLongValue("deptId"));
        assertFalse(refused.getBooleanValue("success"));
        assertEquals("删除失败:【" + prefix + "新科】下有未删除的用户，请先删除！", error(refused));

        jdbcTemplate.update("delete from sys_account where user_name = ?", prefix + "u");
        // With the user gone, deleting the parent also removes the child, which leaves no prefixed
        // rows.
        assertTrue(postJson("/management/dept/deleteDept", parent.getLongValue("deptId")).getBooleanValue("success"));
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from sys_dept where dept_name like ?", Integer.class, prefix + "%"));
    }

    /** A new department's code is its parent's code and the next four-digit number after its largest sibling's. */
    @Test
    public void codesFollowParentAndLargestSibling() throws Exception {
        JSONObject parent = save(null, "1", prefix + "部");
        String code = parent.getString("deptCode");
        // A department directly under id 1 gets "0001." and four digits.
        assertTrue(code, code.matches("0001\\.\\d{4}"));
        String parentId = parent.getString("deptId");

        JSONObject first = save(null, parentId, prefix + "一");
        assertEquals(code + ".0001", first.getString("deptCode"));
        assertEquals(code + ".0002", save(null, parentId, prefix + "二").getString("deptCode"));
        assertEquals(code + ".0001.0001", save(null, first.getString("deptId"), prefix + "一组").getString("deptCode"));

        assertTrue(postJson("/management/dept/deleteDept", first.getLongValue("deptId")).getBooleanValue("success"));
        assertEquals("the subtree goes with it", Integer.valueOf(0),
                jdbcTemplate.queryForObject("select count(*) from sys_dept where dept_name = ?", Integer.class, prefix + "一组"));
        // The code follows the largest sibling, not the number of siblings: with .0001 deleted and
        // .0002 left, the next one is .0003, not a reused .0001.
        assertEquals(code + ".0003", save(null, parentId, prefix + "三").getString("deptCode"));
    }

    private JSONObject save(String deptId, String parentId, String name) throws Exception {
        Map<String, Object> dept = new HashMap<>();
        // A null deptId makes a new department, and a set one updates that row.
        dept.put("deptId", deptId);
        dept.put("parentId", parentId);
        dept.put("deptName", name);
        // sortNum is always 1 here, so the codes above do not come from it.
        dept.put("sortNum", 1);
        JSONObject answer = postJson("/management/dept/saveDept", dept);
        assertTrue(answer.toJSONString(), answer.getBooleanValue("success"));
        return answer.getJSONObject("result");
    }
}
