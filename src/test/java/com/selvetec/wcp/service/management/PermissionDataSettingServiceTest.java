/*
 * Sets up one module with data and item authorization enabled, three data conditions on it, a role
 * with settings on two of those conditions, and a user in that role. It then checks two reads: the
 * role's grant on each condition of the module, and the condition SQL granted to the user for a
 * given access kind. The module row is written with plain SQL and the rest through services.
 * @Before clears the id block first, and @After removes the rows with dependents going first.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.ModuleDataCondition;
import com.selvetec.wcp.data.entity.management.PermissionDataSetting;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.vo.management.RolePermissionDataVO;
import com.selvetec.wcp.service.config.ModuleDataConditionService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * PermissionDataSettingMapper: a role's grants on the data conditions of the modules with data
 * permissions, and the condition SQL a user's roles grant for a kind of access.
 */
public class PermissionDataSettingServiceTest extends ContextTestBase {

    private static final long BASE = 91_000_109_000L;
    private static final long MODULE_ID = BASE + 1;
    private static final long ROLE_ID = BASE + 2;
    private static final long USER_ID = BASE + 3;

    @Autowired
    private PermissionDataSettingService permissionDataSettingService;
    @Autowired
    private ModuleDataConditionService moduleDataConditionService;
    @Autowired
    private RoleUserService roleUserService;

    @Before
    public void insertRows() {
        cleanUp();
        // Both flags are set to 1; the first result row later reports enableDataAuthorize 1 from
        // this insert.
        jdbcTemplate.update("insert into cnf_module(module_id, module_name, enable_data_authorize, enable_data_item_authorize)"
                + " values (?, ?, 1, 1)", MODULE_ID, "mt orders");
        // The SQL texts come back exactly as stored; the later assertion shows that ${CurUserId}
        // is still in place.
        saveCondition(BASE + 11, "mt own", "create_user_id=${CurUserId}");
        saveCondition(BASE + 12, "mt all", "1=1");
        saveCondition(BASE + 13, "mt none", "1<>1");
        // Condition 11 gets only the item flag, condition 12 only the download flag, and condition
        // 13 gets no setting.
        saveSetting(BASE + 21, BASE + 11, 1, 0);
        saveSetting(BASE + 22, BASE + 12, 0, 1);
        RoleUser roleUser = new RoleUser();
        roleUser.setId(BASE + 31);
        roleUser.setRoleId(ROLE_ID);
        roleUser.setUserId(USER_ID);
        roleUserService.save(roleUser);
    }

    @After
    public void cleanUp() {
        // Role links and settings are removed first, then the conditions, and finally the module
        // they refer to.
        jdbcTemplate.update("delete from sys_role_user where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_permission_data_setting where authorize_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_module_data_condition where condition_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_module where module_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void grantsOfRoleOnModuleConditions() {
        // The result can hold rows of other modules, so only MODULE_ID's rows are kept.
        List<RolePermissionDataVO> rows = permissionDataSettingService.selectRolePermissionDataSet(ROLE_ID, 1L).stream()
                .filter(r -> Long.valueOf(MODULE_ID).equals(r.getModuleId())).collect(Collectors.toList());
        assertEquals(Arrays.asList("mt own", "mt all", "mt none"),
                rows.stream().map(RolePermissionDataVO::getConditionName).collect(Collectors.toList()));
        assertEquals("mt orders", rows.get(0).getModuleName());
        assertEquals(1, rows.get(0).getEnableDataAuthorize());
        assertEquals(1, rows.get(0).getEnableItemAuthorize());
        assertEquals(0, rows.get(1).getEnableItemAuthorize());
        assertEquals(1, rows.get(1).getEnableAttachDownload());
        // Condition 13 has no setting, yet it is still listed, with item flag 0.
        assertEquals(0, rows.get(2).getEnableItemAuthorize());
    }

    @Test
    public void conditionSqlOfUserByAccess() {
        // Access kind 0 returns the condition whose setting has the item flag set (11); kind 3
        // returns the one with the download flag set (12).
        assertEquals(Arrays.asList("create_user_id=${CurUserId}"),
                permissionDataSettingService.selectDataConditionSql(MODULE_ID, USER_ID, 0));
        assertEquals(Arrays.asList("1=1"), permissionDataSettingService.selectDataConditionSql(MODULE_ID, USER_ID, 3));
        // Kind 1 matches neither setting, and a user with no role (BASE+9) gets nothing for kind
        // 0.
        assertTrue(permissionDataSettingService.selectDataConditionSql(MODULE_ID, USER_ID, 1).isEmpty());
        assertTrue(permissionDataSettingService.selectDataConditionSql(MODULE_ID, BASE + 9, 0).isEmpty());
    }

    private void saveCondition(long id, String name, String sql) {
        ModuleDataCondition condition = new ModuleDataCondition();
        condition.setConditionId(id);
        condition.setModuleId(MODULE_ID);
        condition.setConditionName(name);
        condition.setConditionSql(sql);
        // Using the id as the creation time gives the conditions rising times in id order, which
        // is the order own, all, none that the grants test expects.
        condition.setCreateTime(new java.util.Date(id));
        moduleDataConditionService.save(condition);
    }

    private void saveSetting(long id, long conditionId, int item, int download) {
        PermissionDataSetting setting = new PermissionDataSetting();
        setting.setAuthorizeId(id);
        setting.setRoleId(ROLE_ID);
        setting.setModuleId(MODULE_ID);
        setting.setConditionId(conditionId);
        setting.setEnableItemAuthorize(item);
        setting.setEnableAttachDownload(download);
        permissionDataSettingService.save(setting);
    }
}
