/*
 * Tests interface accounts as the administrator, using the prefix as the appKey so cleanUp can
 * remove rows by it. account builds the save body from the appKey alone, and the server answers
 * with the appId and a secret. The test makes one account, is refused a second with the same
 * appKey, opens the edit form, lists by search text, and deletes by a list of ids.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.InterfaceAccount;

/** An interface account made with a generated secret, its appKey kept unique, edited and deleted. */
public class InterfaceAccountControllerTest extends AdminTestBase {

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_interface_account where app_key like ?", prefix + "%");
    }

    @Test
    public void interfaceAccountIsMadeWithAUniqueAppKeyEditedAndDeleted() throws Exception {
        mvc.perform(get("/management/interfaceAccount").cookie(admin)).andExpect(view().name("management/interfaceAccount/interfaceAccountList"));
        JSONObject saved = postJson("/management/interfaceAccount/saveInterfaceAccount", account(prefix));
        assertTrue(saved.getBooleanValue("success"));
        String appId = saved.getJSONObject("result").getString("appId");
        // The generated secret must be 32 lowercase hex characters.
        assertTrue(saved.getJSONObject("result").getString("appSecret").matches("[0-9a-f]{32}"));

        // Saving the same appKey again fails with the uniqueness message instead of making a
        // second row.
        JSONObject duplicate = postJson("/management/interfaceAccount/saveInterfaceAccount", account(prefix));
        assertFalse(duplicate.getBooleanValue("success"));
        assertEquals("当前接口账号已经存在，请修改接口账号名称！", error(duplicate));

        InterfaceAccount shown = (InterfaceAccount) mvc.perform(get("/management/interfaceAccount/editInterfaceAccount").param("appId", appId)
                .cookie(admin)).andExpect(view().name("management/interfaceAccount/editInterfaceAccount"))
                .andReturn().getModelAndView().getModel().get("account");
        // The edit page puts the account in the model under "account".
        assertEquals(prefix, shown.getAppKey());

        JSONObject list = postForm("/management/interfaceAccount/getInterfaceAccountList", "page", "1", "rows", "10", "searchText", prefix);
        // A total of 1 also shows the refused duplicate left no row.
        assertEquals(1, list.getIntValue("total"));

        assertTrue(postJson("/management/interfaceAccount/deleteInterfaceAccount", Arrays.asList(appId)).getBooleanValue("success"));
        assertEquals(0, postForm("/management/interfaceAccount/getInterfaceAccountList", "page", "1", "rows", "10", "searchText", prefix)
                .getIntValue("total"));
    }

    private static Map<String, Object> account(String appKey) {
        Map<String, Object> account = new HashMap<>();
        // appName is built from appKey, so the duplicate repeats the name as well.
        account.put("appName", "应用" + appKey);
        account.put("appKey", appKey);
        return account;
    }
}
