-- First-start rows for the management tables (sys_*) and the permissions the administrator role holds.
-- Idempotent: INSERT IGNORE with fixed ids.
--
-- Administrator account: user name admin, password admin123. The stored password is the
-- lower-case hex MD5 of the plain password (EncryptUtil.MD5, SystemConfig.encryptionAlgorithm
-- defaults to MD5), unsalted: md5('admin123') = 0192023a7bbd73250516f069df18b500.
-- Its allowed IPs are empty (as the user page saves them), not NULL: the login's IP check reads them.

-- Root department: top-level departments have parent_id 0, codes are four-digit segments.
INSERT IGNORE INTO `sys_dept` (`dept_id`, `parent_id`, `dept_code`, `dept_num`, `dept_name`, `sort_num`, `create_time`, `create_user_id`, `create_user_name`)
VALUES (1, 0, '0001', '0001', '总部', 1, '2024-01-01 00:00:00', 1, '系统管理员');

INSERT IGNORE INTO `sys_account` (`user_id`, `user_name`, `password`, `true_name`, `dept_id`, `dept_name`, `user_type`, `enable_login`, `security_level`, `allow_login_ips`, `sort_num`, `create_time`, `create_user_id`, `create_user_name`)
VALUES (1, 'admin', '0192023a7bbd73250516f069df18b500', '系统管理员', 1, '总部', 0, 1, 0, '', 1, '2024-01-01 00:00:00', 1, '系统管理员');

-- Administrator role: static (kept by the "initialise system data" action), not a default role.
INSERT IGNORE INTO `sys_role` (`role_id`, `role_name`, `display_name`, `is_default`, `is_static`, `sort_num`, `create_time`, `create_user_id`, `create_user_name`)
VALUES (1, 'Administrator', '系统管理员', 0, 1, 1, '2024-01-01 00:00:00', 1, '系统管理员');

INSERT IGNORE INTO `sys_role_user` (`id`, `role_id`, `user_id`) VALUES (1, 1, 1);

-- Permission codes named by @RequiresPermissions that the built-in list (common/SystemPermissions,
-- which is not stored) lacks, stored here so the role editor can show and keep them.
INSERT IGNORE INTO `cnf_permission` (`permission_id`, `parent_id`, `module_id`, `permission_name`, `display_name`, `permission_type`, `sort_num`, `create_user_id`, `create_user_name`, `create_time`)
VALUES
(20000001, 0, NULL, 'SYS_CONFIG.MODULE.OPERATION.EDIT', '编辑模块', 'OPERATION', 1, 1, '系统管理员', '2024-01-01 00:00:00'),
(20000002, 0, NULL, 'SYS_MANAGE.LOG.OPERATION.DELETE', '删除日志', 'OPERATION', 2, 1, '系统管理员', '2024-01-01 00:00:00'),
(20000003, 0, NULL, 'SYS_MANAGE.MENU.OPERATION.ADDITEM', '新增菜单项', 'OPERATION', 3, 1, '系统管理员', '2024-01-01 00:00:00');

-- The administrator role holds every built-in permission (ids and codes as in common/SystemPermissions)
-- and the three stored ones above. Shiro checks the permission_name.
INSERT IGNORE INTO `sys_permission_setting` (`id`, `role_id`, `permission_id`, `permission_name`) VALUES
(1, 1, 10000001, 'SYS_MANAGE'),
(2, 1, 10000011, 'SYS_MANAGE.ORGANIZATION'),
(3, 1, 10000111, 'SYS_MANAGE.ORGANIZATION.DEPT'),
(4, 1, 10001111, 'SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.ADDROOT'),
(5, 1, 10001112, 'SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.ADDSUB'),
(6, 1, 10001113, 'SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.SAVE'),
(7, 1, 10001114, 'SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.DELETE'),
(8, 1, 10000112, 'SYS_MANAGE.ORGANIZATION.USER'),
(9, 1, 10001121, 'SYS_MANAGE.ORGANIZATION.USER.OPERATION.ADD'),
(10, 1, 10001122, 'SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE'),
(11, 1, 10001123, 'SYS_MANAGE.ORGANIZATION.USER.OPERATION.DELETE'),
(12, 1, 10001124, 'SYS_MANAGE.ORGANIZATION.USER.OPERATION.LOGINPOWERSET'),
(13, 1, 10000113, 'SYS_MANAGE.ORGANIZATION.ROLE'),
(14, 1, 10001131, 'SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.ADD'),
(15, 1, 10001132, 'SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVE'),
(16, 1, 10001133, 'SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.DELETE'),
(17, 1, 10001134, 'SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVEROLEPERMISSION'),
(18, 1, 10001135, 'SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET'),
(19, 1, 10000114, 'SYS_MANAGE.ORGANIZATION.GROUP'),
(20, 1, 10001141, 'SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.ADD'),
(21, 1, 10001142, 'SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.SAVE'),
(22, 1, 10001143, 'SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.DELETE'),
(23, 1, 10001144, 'SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.USERSET'),
(24, 1, 10000012, 'SYS_MANAGE.MENU'),
(25, 1, 10000121, 'SYS_MANAGE.MENU.OPERATION.ADD'),
(26, 1, 10000122, 'SYS_MANAGE.MENU.OPERATION.SAVE'),
(27, 1, 10000123, 'SYS_MANAGE.MENU.OPERATION.DELETE'),
(28, 1, 10000124, 'SYS_MANAGE.MENU.MENUITEM'),
(29, 1, 10001241, 'SYS_MANAGE.MENU.MENUITEM.OPERATION.ADDITEM'),
(30, 1, 10001242, 'SYS_MANAGE.MENU.MENUITEM.OPERATION.SAVEITEM'),
(31, 1, 10001243, 'SYS_MANAGE.MENU.MENUITEM.OPERATION.DELETEITEM'),
(32, 1, 10000013, 'SYS_MANAGE.KEYWORD'),
(33, 1, 10000131, 'SYS_MANAGE.KEYWORD.OPERATION.ADD'),
(34, 1, 10000132, 'SYS_MANAGE.KEYWORD.OPERATION.SAVE'),
(35, 1, 10000133, 'SYS_MANAGE.KEYWORD.OPERATION.DELETE'),
(36, 1, 10000134, 'SYS_MANAGE.KEYWORD.ITEM'),
(37, 1, 10001341, 'SYS_MANAGE.KEYWORD.ITEM.OPERATION.ADDITEM'),
(38, 1, 10001342, 'SYS_MANAGE.KEYWORD.ITEM.OPERATION.SAVEITEM'),
(39, 1, 10001343, 'SYS_MANAGE.KEYWORD.ITEM.OPERATION.DELETEITEM'),
(40, 1, 10000014, 'SYS_MANAGE.LOG'),
(41, 1, 10000141, 'SYS_MANAGE.LOG.OPERATION.EXPORT'),
(42, 1, 10000142, 'SYS_MANAGE.LOG.OPERATION.BACKUP'),
(43, 1, 10000143, 'SYS_MANAGE.LOG.OPERATION.RESTORE'),
(44, 1, 10000017, 'SYS_MANAGE.AUDITLOG'),
(45, 1, 10000171, 'SYS_MANAGE.AUDITLOG.OPERATION.EXPORT'),
(46, 1, 10000172, 'SYS_MANAGE.AUDITLOG.OPERATION.BACKUP'),
(47, 1, 10000173, 'SYS_MANAGE.AUDITLOG.OPERATION.RESTORE'),
(48, 1, 10000018, 'SYS_MANAGE.SECURITYLOG'),
(49, 1, 10000181, 'SYS_MANAGE.SECURITYLOG.OPERATION.EXPORT'),
(50, 1, 10000182, 'SYS_MANAGE.SECURITYLOG.OPERATION.BACKUP'),
(51, 1, 10000183, 'SYS_MANAGE.SECURITYLOG.OPERATION.RESTORE'),
(52, 1, 10000015, 'SYS_MANAGE.FULLTEXTSYNONYM'),
(53, 1, 10000151, 'SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.ADD'),
(54, 1, 10000152, 'SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.SAVE'),
(55, 1, 10000153, 'SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.DELETE'),
(56, 1, 10000154, 'SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.UPDATELEXICON'),
(57, 1, 10000016, 'SYS_MANAGE.FLOW'),
(58, 1, 10000161, 'SYS_MANAGE.FLOW.CATEGORY'),
(59, 1, 10001611, 'SYS_MANAGE.FLOW.CATEGORY.OPERATION.ADD'),
(60, 1, 10001612, 'SYS_MANAGE.FLOW.CATEGORY.OPERATION.SAVE'),
(61, 1, 10001613, 'SYS_MANAGE.FLOW.CATEGORY.OPERATION.DELETE'),
(62, 1, 10001614, 'SYS_MANAGE.FLOW.CATEGORY.OPERATION.ADDFLOW'),
(63, 1, 10001615, 'SYS_MANAGE.FLOW.CATEGORY.OPERATION.SAVELOW'),
(64, 1, 10001616, 'SYS_MANAGE.FLOW.CATEGORY.OPERATION.DELETEFLOW'),
(65, 1, 10000162, 'SYS_MANAGE.FLOW.MONITOR'),
(66, 1, 10000019, 'SYS_MANAGE.OPS'),
(67, 1, 10000191, 'SYS_MANAGE.OPS.SQLCONSOLE'),
(68, 1, 10000002, 'SYS_CONFIG'),
(69, 1, 10000021, 'SYS_CONFIG.MODULE'),
(70, 1, 10000211, 'SYS_CONFIG.MODULE.OPERATION.ADD'),
(71, 1, 10000212, 'SYS_CONFIG.MODULE.OPERATION.SAVE'),
(72, 1, 10000213, 'SYS_CONFIG.MODULE.OPERATION.DELETE'),
(73, 1, 10000214, 'SYS_CONFIG.MODULE.OPERATION.CONFIG'),
(74, 1, 10002141, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE'),
(75, 1, 10021411, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.ADD'),
(76, 1, 10021412, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.SAVE'),
(77, 1, 10021413, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.DELETE'),
(78, 1, 10002142, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM'),
(79, 1, 10021421, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.ADD'),
(80, 1, 10021422, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.SAVE'),
(81, 1, 10021423, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.DELETE'),
(82, 1, 10002143, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION'),
(83, 1, 10021431, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.ADD'),
(84, 1, 10021432, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.SAVE'),
(85, 1, 10021433, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.DELETE'),
(86, 1, 10002144, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW'),
(87, 1, 10021441, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.ADD'),
(88, 1, 10021442, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.SAVE'),
(89, 1, 10021443, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.DELETE'),
(90, 1, 10002145, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW'),
(91, 1, 10021451, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.ADD'),
(92, 1, 10021452, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.SAVE'),
(93, 1, 10021453, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.DELETE'),
(94, 1, 10002146, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB'),
(95, 1, 10021461, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.ADD'),
(96, 1, 10021462, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.SAVE'),
(97, 1, 10021463, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.DELETE'),
(98, 1, 10002147, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING'),
(99, 1, 10021471, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.ADD'),
(100, 1, 10021472, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.SAVE'),
(101, 1, 10021473, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.DELETE'),
(102, 1, 10002148, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING'),
(103, 1, 10021481, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.ADD'),
(104, 1, 10021482, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.SAVE'),
(105, 1, 10021483, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.DELETE'),
(106, 1, 10002149, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT'),
(107, 1, 10021491, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.ADD'),
(108, 1, 10021492, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.SAVE'),
(109, 1, 10021493, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.DELETE'),
(110, 1, 100021410, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION'),
(111, 1, 100214101, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.ADD'),
(112, 1, 100214102, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.SAVE'),
(113, 1, 100214103, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.DELETE'),
(114, 1, 100021411, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT'),
(115, 1, 100214111, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.ADD'),
(116, 1, 100214112, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.SAVE'),
(117, 1, 100214113, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.DELETE'),
(118, 1, 100021412, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE'),
(119, 1, 100214121, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.ADD'),
(120, 1, 100214122, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.SAVE'),
(121, 1, 100214123, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.DELETE'),
(122, 1, 100021413, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT'),
(123, 1, 1002141311, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT.ADD'),
(124, 1, 100214132, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT.SAVE'),
(125, 1, 100214133, 'SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT.DELETE'),
(126, 1, 10000022, 'SYS_CONFIG.DESKTOP'),
(127, 1, 10000221, 'SYS_CONFIG.DESKTOP.PART'),
(128, 1, 10002211, 'SYS_CONFIG.DESKTOP.PART.OPERATION.ADD'),
(129, 1, 10002212, 'SYS_CONFIG.DESKTOP.PART.OPERATION.SAVE'),
(130, 1, 10002213, 'SYS_CONFIG.DESKTOP.PART.OPERATION.DELETE'),
(131, 1, 10000222, 'SYS_CONFIG.DESKTOP.LAYOUT'),
(132, 1, 10002221, 'SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.ADD'),
(133, 1, 10002222, 'SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.SAVE'),
(134, 1, 10002223, 'SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.DELETE'),
(135, 1, 10000023, 'SYS_CONFIG.PERMISSION'),
(136, 1, 10000231, 'SYS_CONFIG.PERMISSION.OPERATION.ADDROOT'),
(137, 1, 10000232, 'SYS_CONFIG.PERMISSION.OPERATION.ADDSUB'),
(138, 1, 10000233, 'SYS_CONFIG.PERMISSION.OPERATION.SAVE'),
(139, 1, 10000234, 'SYS_CONFIG.PERMISSION.OPERATION.DELETE'),
(140, 1, 10000024, 'SYS_CONFIG.SCHEDULE_TASK'),
(141, 1, 10000241, 'SYS_CONFIG.SCHEDULE_TASK.TASK'),
(142, 1, 10002411, 'SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.ADD'),
(143, 1, 10002412, 'SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.SAVE'),
(144, 1, 10002413, 'SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.DELETE'),
(145, 1, 10000242, 'SYS_CONFIG.SCHEDULE_TASK.SCHEDULE'),
(146, 1, 10000026, 'SYS_CONFIG.CONFIG_SETTING'),
(147, 1, 10000027, 'SYS_CONFIG.DATABASE_MONITOR'),
(148, 1, 10000028, 'SYS_CONFIG.CONFIG_LOG'),
(149, 1, 20000001, 'SYS_CONFIG.MODULE.OPERATION.EDIT'),
(150, 1, 20000002, 'SYS_MANAGE.LOG.OPERATION.DELETE'),
(151, 1, 20000003, 'SYS_MANAGE.MENU.OPERATION.ADDITEM');

-- Default menus: a static, enabled system-management menu, shown on the home page (/index) to users
-- holding SYS_MANAGE, and one of every user's own work (below). Their items (read by
-- /management/menuItem/indexMenuItem) are grouped under link-less parents (menuitem_type '0'); each
-- leaf is a custom link (menuitem_type '2', url relative to the context root) opened in a tab
-- (open_type '0'). A leaf carries the permission its handler's
-- @RequiresPermissions checks, so a user without it does not see it.
INSERT IGNORE INTO `sys_menu` (`menu_id`, `menu_name`, `is_permission`, `permission_name`, `is_static`, `state`, `sort_num`, `create_time`, `create_user_id`, `create_user_name`)
VALUES (1, '系统管理', 1, 'SYS_MANAGE', 1, 1, 1, '2024-01-01 00:00:00', 1, '系统管理员');

INSERT IGNORE INTO `sys_menuitem` (`item_id`, `menu_id`, `parent_id`, `item_code`, `item_name`, `menuitem_type`, `url`, `open_type`, `is_permission`, `permission_name`, `sort_num`, `create_time`, `create_user_id`, `create_user_name`) VALUES
(100, 1, 0, '0001', '组织管理', '0', NULL, '0', 0, NULL, 1, '2024-01-01 00:00:00', 1, '系统管理员'),
(101, 1, 100, '0001.0001', '用户管理', '2', 'management/user/index', '0', 1, 'SYS_MANAGE.ORGANIZATION.USER', 1, '2024-01-01 00:00:00', 1, '系统管理员'),
(102, 1, 100, '0001.0002', '部门管理', '2', 'management/dept/index', '0', 1, 'SYS_MANAGE.ORGANIZATION.DEPT', 2, '2024-01-01 00:00:00', 1, '系统管理员'),
(103, 1, 100, '0001.0003', '群组管理', '2', 'management/group/index', '0', 1, 'SYS_MANAGE.ORGANIZATION.GROUP', 3, '2024-01-01 00:00:00', 1, '系统管理员'),
(104, 1, 100, '0001.0004', '角色管理', '2', 'management/role/index', '0', 1, 'SYS_MANAGE.ORGANIZATION.ROLE', 4, '2024-01-01 00:00:00', 1, '系统管理员'),
(105, 1, 100, '0001.0005', '权限管理', '2', 'config/permission/index', '0', 1, 'SYS_CONFIG.PERMISSION', 5, '2024-01-01 00:00:00', 1, '系统管理员'),
(106, 1, 100, '0001.0006', '菜单管理', '2', 'management/menu/index', '0', 1, 'SYS_MANAGE.MENU', 6, '2024-01-01 00:00:00', 1, '系统管理员'),
(107, 1, 100, '0001.0007', '接口账号', '2', 'management/interfaceAccount/index', '0', 0, NULL, 7, '2024-01-01 00:00:00', 1, '系统管理员'),
(108, 1, 100, '0001.0008', '关键字管理', '2', 'management/keyword/index', '0', 1, 'SYS_MANAGE.KEYWORD', 8, '2024-01-01 00:00:00', 1, '系统管理员'),
(200, 1, 0, '0002', '设计', '0', NULL, '0', 0, NULL, 2, '2024-01-01 00:00:00', 1, '系统管理员'),
(201, 1, 200, '0002.0001', '模块设计', '2', 'config/module/index', '0', 1, 'SYS_CONFIG.MODULE', 1, '2024-01-01 00:00:00', 1, '系统管理员'),
(202, 1, 200, '0002.0002', '桌面布局', '2', 'config/desktopLayout/index', '0', 1, 'SYS_CONFIG.DESKTOP.PART', 2, '2024-01-01 00:00:00', 1, '系统管理员'),
(203, 1, 200, '0002.0003', '桌面栏目', '2', 'config/desktopPart/index', '0', 1, 'SYS_CONFIG.DESKTOP.PART', 3, '2024-01-01 00:00:00', 1, '系统管理员'),
(204, 1, 200, '0002.0004', '附件模板', '2', 'management/attachTemplate/index', '0', 0, NULL, 4, '2024-01-01 00:00:00', 1, '系统管理员'),
(300, 1, 0, '0003', '流程', '0', NULL, '0', 0, NULL, 3, '2024-01-01 00:00:00', 1, '系统管理员'),
(301, 1, 300, '0003.0001', '流程定义', '2', 'config/flowDefinition/index', '0', 0, NULL, 1, '2024-01-01 00:00:00', 1, '系统管理员'),
(302, 1, 300, '0003.0002', '流程分类', '2', 'config/flowCategory/index', '0', 0, NULL, 2, '2024-01-01 00:00:00', 1, '系统管理员'),
(303, 1, 300, '0003.0003', '流程监控', '2', 'flow/flowMonitorIndex', '0', 0, NULL, 3, '2024-01-01 00:00:00', 1, '系统管理员'),
(400, 1, 0, '0004', '系统', '0', NULL, '0', 0, NULL, 4, '2024-01-01 00:00:00', 1, '系统管理员'),
(401, 1, 400, '0004.0001', '定时任务', '2', 'config/task/index', '0', 1, 'SYS_CONFIG.SCHEDULE_TASK.TASK', 1, '2024-01-01 00:00:00', 1, '系统管理员'),
(402, 1, 400, '0004.0002', '系统设置', '2', 'config/setting/systemConfig', '0', 1, 'SYS_CONFIG.CONFIG_SETTING', 2, '2024-01-01 00:00:00', 1, '系统管理员'),
(403, 1, 400, '0004.0003', '配置变更日志', '2', 'config/cnfLog/index', '0', 1, 'SYS_CONFIG.CONFIG_LOG', 3, '2024-01-01 00:00:00', 1, '系统管理员'),
(404, 1, 400, '0004.0004', '系统日志', '2', 'management/log/index', '0', 1, 'SYS_MANAGE.LOG', 4, '2024-01-01 00:00:00', 1, '系统管理员'),
(405, 1, 400, '0004.0005', '审计日志', '2', 'management/log/auditLogIndex', '0', 1, 'SYS_MANAGE.AUDITLOG', 5, '2024-01-01 00:00:00', 1, '系统管理员'),
(406, 1, 400, '0004.0006', '安全日志', '2', 'management/log/securityLogIndex', '0', 1, 'SYS_MANAGE.SECURITYLOG', 6, '2024-01-01 00:00:00', 1, '系统管理员'),
(407, 1, 400, '0004.0007', '缓存管理', '2', 'management/cache/index', '0', 0, NULL, 7, '2024-01-01 00:00:00', 1, '系统管理员'),
(408, 1, 400, '0004.0008', '全文检索同义词', '2', 'management/fulltextSynonym/index', '0', 1, 'SYS_MANAGE.FULLTEXTSYNONYM', 8, '2024-01-01 00:00:00', 1, '系统管理员'),
(409, 1, 400, '0004.0009', 'SQL控制台', '2', 'ops/console/index', '0', 1, 'SYS_MANAGE.OPS.SQLCONSOLE', 9, '2024-01-01 00:00:00', 1, '系统管理员');

-- a second, unguarded menu with the work every user has: their flows, messages and own pages
INSERT IGNORE INTO `sys_menu` (`menu_id`, `menu_name`, `is_permission`, `permission_name`, `is_static`, `state`, `sort_num`, `create_time`, `create_user_id`, `create_user_name`)
VALUES (2, '我的工作', 0, NULL, 1, 1, 2, '2024-01-01 00:00:00', 1, '系统管理员');

INSERT IGNORE INTO `sys_menuitem` (`item_id`, `menu_id`, `parent_id`, `item_code`, `item_name`, `menuitem_type`, `url`, `open_type`, `is_permission`, `permission_name`, `sort_num`, `create_time`, `create_user_id`, `create_user_name`) VALUES
(600, 2, 0, '0001', '我的工作', '0', NULL, '0', 0, NULL, 1, '2024-01-01 00:00:00', 1, '系统管理员'),
(601, 2, 600, '0001.0001', '待办', '2', 'flow/waitIndex', '0', 0, NULL, 1, '2024-01-01 00:00:00', 1, '系统管理员'),
(602, 2, 600, '0001.0002', '已办', '2', 'flow/doneIndex', '0', 0, NULL, 2, '2024-01-01 00:00:00', 1, '系统管理员'),
(603, 2, 600, '0001.0003', '我的拟稿', '2', 'flow/myDraftIndex?type=-1', '0', 0, NULL, 3, '2024-01-01 00:00:00', 1, '系统管理员'),
(604, 2, 600, '0001.0004', '待阅', '2', 'flow/waitReadIndex?type=0', '0', 0, NULL, 4, '2024-01-01 00:00:00', 1, '系统管理员'),
(605, 2, 600, '0001.0005', '已阅', '2', 'flow/doneReadIndex?type=0', '0', 0, NULL, 5, '2024-01-01 00:00:00', 1, '系统管理员'),
(606, 2, 600, '0001.0006', '消息', '2', 'management/message/index', '0', 0, NULL, 6, '2024-01-01 00:00:00', 1, '系统管理员'),
(607, 2, 600, '0001.0007', '访问历史', '2', 'management/visitHistory/index', '0', 0, NULL, 7, '2024-01-01 00:00:00', 1, '系统管理员'),
(608, 2, 600, '0001.0008', '批量下载', '2', 'management/batchDownload/index', '0', 0, NULL, 8, '2024-01-01 00:00:00', 1, '系统管理员'),
(609, 2, 600, '0001.0009', '常用意见', '2', 'management/flowCommonOpinion/index', '0', 0, NULL, 9, '2024-01-01 00:00:00', 1, '系统管理员'),
(610, 2, 600, '0001.0010', '收藏的流程', '2', 'management/favorite/index', '0', 0, NULL, 10, '2024-01-01 00:00:00', 1, '系统管理员'),
(611, 2, 600, '0001.0011', '个人主页', '2', 'personal/index', '0', 0, NULL, 11, '2024-01-01 00:00:00', 1, '系统管理员'),
(612, 2, 600, '0001.0012', '修改密码', '2', 'management/user/updatePasswordIndex', '0', 0, NULL, 12, '2024-01-01 00:00:00', 1, '系统管理员'),
(613, 2, 600, '0001.0013', '帮助', '2', 'management/help/index', '0', 0, NULL, 13, '2024-01-01 00:00:00', 1, '系统管理员');
