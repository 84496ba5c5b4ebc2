/*
 * Holds the fixed tree of built-in permissions as one static list and hands that same list to
 * every caller. Each node is a Permission built from an id, a dot-separated code, a Chinese
 * display name, a type string ("DEFAULT", "MODULE" or "OPERATION") and, where it has children, a
 * nested list. The tree is built once, while the class is initialised, and nothing here changes it
 * afterwards. Callers read it through getPermissionList. Nodes sit in the order they are added, so
 * a walk of the tree meets them in the order written.
 */
package com.selvetec.wcp.common;

import com.selvetec.wcp.data.entity.config.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统内置权限集合
 */
public class SystemPermissions {
    /**
     * Built with double-brace initialisation: each "new ArrayList<Permission>() {{ ... }}" is an
     * anonymous ArrayList subclass whose instance initialiser runs the add calls at construction.
     * The innermost lists are therefore filled before the Permission that owns them is created,
     * and the whole tree exists once the static initialiser ends. The outer list has exactly two
     * roots, SYS_MANAGE and SYS_CONFIG. Every child's code begins with its parent's full code plus
     * a dot, so a code names its path from the root.
     */
    private static final List<Permission> permissionList = new ArrayList<Permission>() {{
                // The arguments go in the order id, code, display name, type, children. A
                // "DEFAULT" node such as this root only groups other nodes and has no operations
                // of its own.
                add(new Permission(10000001L, "SYS_MANAGE","系统管理","DEFAULT",new ArrayList<Permission>(){{
                    // A grouping node one level down, holding the four organisation modules
                    // (departments, users, roles, groups). Each of them carries only OPERATION
                    // leaves.
                    add(new Permission(10000011L,"SYS_MANAGE.ORGANIZATION","组织机构管理","DEFAULT",new ArrayList<Permission>(){{
                        // A MODULE node whose children are all operations. The leaves below use
                        // the four-argument constructor because they have no children.
                        add(new Permission(10000111L,"SYS_MANAGE.ORGANIZATION.DEPT","部门管理","MODULE",new ArrayList<Permission>(){{
                            // Operation codes under a module add an ".OPERATION." segment before
                            // the action. For example, the module "SYS_MANAGE.ORGANIZATION.DEPT"
                            // plus ".OPERATION.ADDROOT" gives this code.
                            add(new Permission(10001111L,"SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.ADDROOT","新增根部门","OPERATION"));
                            add(new Permission(10001112L,"SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.ADDSUB","新增子部门","OPERATION"));
                            add(new Permission(10001113L,"SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10001114L,"SYS_MANAGE.ORGANIZATION.DEPT.OPERATION.DELETE","删除","OPERATION"));
                        }}));
                        add(new Permission(10000112L,"SYS_MANAGE.ORGANIZATION.USER","用户管理","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10001121L,"SYS_MANAGE.ORGANIZATION.USER.OPERATION.ADD","新增","OPERATION"));
                            add(new Permission(10001122L,"SYS_MANAGE.ORGANIZATION.USER.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10001123L,"SYS_MANAGE.ORGANIZATION.USER.OPERATION.DELETE","删除","OPERATION"));
                            add(new Permission(10001124L,"SYS_MANAGE.ORGANIZATION.USER.OPERATION.LOGINPOWERSET","用户登录权限设置","OPERATION"));
                        }}));
                        // The role module has five operations, one more than its siblings. The two
                        // extra ones cover saving a role's permissions and assigning users to a
                        // role.
                        add(new Permission(10000113L,"SYS_MANAGE.ORGANIZATION.ROLE","角色管理","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10001131L,"SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.ADD","新增","OPERATION"));
                            add(new Permission(10001132L,"SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10001133L,"SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.DELETE","删除","OPERATION"));
                            add(new Permission(10001134L,"SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVEROLEPERMISSION","保存角色权限","OPERATION"));
                            add(new Permission(10001135L,"SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET","用户设置","OPERATION"));
                        }}));
                        add(new Permission(10000114L,"SYS_MANAGE.ORGANIZATION.GROUP","群组管理","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10001141L,"SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.ADD","新增","OPERATION"));
                            add(new Permission(10001142L,"SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10001143L,"SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.DELETE","删除","OPERATION"));
                            add(new Permission(10001144L,"SYS_MANAGE.ORGANIZATION.GROUP.OPERATION.USERSET","用户设置","OPERATION"));
                        }}));
                    }}));
                    // The menu module mixes node types at the same level: three OPERATION leaves
                    // followed by a nested MODULE. Code that walks the tree cannot assume that a
                    // module's children all share one type.
                    add(new Permission(10000012L,"SYS_MANAGE.MENU","菜单管理","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000121L,"SYS_MANAGE.MENU.OPERATION.ADD","新增菜单","OPERATION"));
                        add(new Permission(10000122L,"SYS_MANAGE.MENU.OPERATION.SAVE","保存菜单","OPERATION"));
                        add(new Permission(10000123L,"SYS_MANAGE.MENU.OPERATION.DELETE","删除菜单","OPERATION"));
                        // A module nested directly inside another module. Its own operations
                        // follow the same ".OPERATION." pattern under the longer code
                        // "SYS_MANAGE.MENU.MENUITEM".
                        add(new Permission(10000124L,"SYS_MANAGE.MENU.MENUITEM","菜单项管理","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10001241L,"SYS_MANAGE.MENU.MENUITEM.OPERATION.ADDITEM","新增菜单项","OPERATION"));
                            add(new Permission(10001242L,"SYS_MANAGE.MENU.MENUITEM.OPERATION.SAVEITEM","保存菜单项","OPERATION"));
                            add(new Permission(10001243L,"SYS_MANAGE.MENU.MENUITEM.OPERATION.DELETEITEM","删除菜单项","OPERATION"));
                        }}));
                    }}));
                    // The keyword module has the same shape as the menu module: three operations
                    // of its own plus a child module for keyword parameters.
                    add(new Permission(10000013L,"SYS_MANAGE.KEYWORD","关键字管理","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000131L,"SYS_MANAGE.KEYWORD.OPERATION.ADD","新增关键字","OPERATION"));
                        add(new Permission(10000132L,"SYS_MANAGE.KEYWORD.OPERATION.SAVE","保存关键字","OPERATION"));
                        add(new Permission(10000133L,"SYS_MANAGE.KEYWORD.OPERATION.DELETE","删除关键字","OPERATION"));
                        add(new Permission(10000134L,"SYS_MANAGE.KEYWORD.ITEM","关键字参数管理","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10001341L,"SYS_MANAGE.KEYWORD.ITEM.OPERATION.ADDITEM","新增关键字参数","OPERATION"));
                            add(new Permission(10001342L,"SYS_MANAGE.KEYWORD.ITEM.OPERATION.SAVEITEM","保存关键字参数","OPERATION"));
                            add(new Permission(10001343L,"SYS_MANAGE.KEYWORD.ITEM.OPERATION.DELETEITEM","删除关键字参数","OPERATION"));
                        }}));
                    }}));
                    // The plain, audit and security log modules each carry the same three actions
                    // (export, backup, restore). Their codes differ only in the module segment, so
                    // only the full code tells them apart, not the action suffix.
                    add(new Permission(10000014L,"SYS_MANAGE.LOG","日志管理","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000141L,"SYS_MANAGE.LOG.OPERATION.EXPORT","导出","OPERATION"));
                        add(new Permission(10000142L,"SYS_MANAGE.LOG.OPERATION.BACKUP","备份","OPERATION"));
                        add(new Permission(10000143L,"SYS_MANAGE.LOG.OPERATION.RESTORE","恢复","OPERATION"));
                    }}));
                    add(new Permission(10000017L,"SYS_MANAGE.AUDITLOG","审计日志管理","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000171L,"SYS_MANAGE.AUDITLOG.OPERATION.EXPORT","导出","OPERATION"));
                        add(new Permission(10000172L,"SYS_MANAGE.AUDITLOG.OPERATION.BACKUP","备份","OPERATION"));
                        add(new Permission(10000173L,"SYS_MANAGE.AUDITLOG.OPERATION.RESTORE","恢复","OPERATION"));
                    }}));
                    add(new Permission(10000018L,"SYS_MANAGE.SECURITYLOG","安全日志管理","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000181L,"SYS_MANAGE.SECURITYLOG.OPERATION.EXPORT","导出","OPERATION"));
                        add(new Permission(10000182L,"SYS_MANAGE.SECURITYLOG.OPERATION.BACKUP","备份","OPERATION"));
                        add(new Permission(10000183L,"SYS_MANAGE.SECURITYLOG.OPERATION.RESTORE","恢复","OPERATION"));
                    }}));
                    // The synonym module has the usual add, save and delete actions. It also has a
                    // fourth action, named for updating the lexicon.
                    add(new Permission(10000015L,"SYS_MANAGE.FULLTEXTSYNONYM","同义词管理","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000151L,"SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.ADD","新增","OPERATION"));
                        add(new Permission(10000152L,"SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.SAVE","保存","OPERATION"));
                        add(new Permission(10000153L,"SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.DELETE","删除","OPERATION"));
                        add(new Permission(10000154L,"SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.UPDATELEXICON","更新词库","OPERATION"));
                    }}));
                    // "DEFAULT" grouping nodes are not limited to the top level. This one sits
                    // under SYS_MANAGE and holds two modules.
                    add(new Permission(10000016L,"SYS_MANAGE.FLOW","流程管理","DEFAULT",new ArrayList<Permission>(){{
                        add(new Permission(10000161L,"SYS_MANAGE.FLOW.CATEGORY","流程分类管理","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10001611L,"SYS_MANAGE.FLOW.CATEGORY.OPERATION.ADD","新增","OPERATION"));
                            add(new Permission(10001612L,"SYS_MANAGE.FLOW.CATEGORY.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10001613L,"SYS_MANAGE.FLOW.CATEGORY.OPERATION.DELETE","删除","OPERATION"));
                            add(new Permission(10001614L,"SYS_MANAGE.FLOW.CATEGORY.OPERATION.ADDFLOW","添加流程","OPERATION"));
                            // Like every leaf here, this operation is found through its full code
                            // string. Code that looks it up must spell the code exactly as written
                            // here.
                            add(new Permission(10001615L,"SYS_MANAGE.FLOW.CATEGORY.OPERATION.SAVELOW","修改流程","OPERATION"));
                            add(new Permission(10001616L,"SYS_MANAGE.FLOW.CATEGORY.OPERATION.DELETEFLOW","删除流程","OPERATION"));
                        }}));
                        // This module passes an explicit empty child list, while childless nodes
                        // elsewhere use the four-argument form. Code that walks the tree may
                        // therefore meet either form for a node with no children.
                        add(new Permission(10000162L,"SYS_MANAGE.FLOW.MONITOR","流程监控","MODULE",new ArrayList<Permission>(){{
                        }}));
                    }}));
                    // A grouping node with a single child. That child is a MODULE leaf with no
                    // operations beneath it.
                    add(new Permission(10000019L,"SYS_MANAGE.OPS","运维管理","DEFAULT",new ArrayList<Permission>(){{
                        add(new Permission(10000191L,"SYS_MANAGE.OPS.SQLCONSOLE","运维SQL工作台","MODULE"));
                    }}));
                }}));
                // The second root. Everything under it shares the "SYS_CONFIG" prefix, so any code
                // starting with "SYS_CONFIG." belongs to this branch.
                add(new Permission(10000002L,"SYS_CONFIG","配置管理","DEFAULT",new ArrayList<Permission>(){{
                    // The module-management module, with three direct operations. The fourth entry
                    // is itself a subtree.
                    add(new Permission(10000021L,"SYS_CONFIG.MODULE","模块管理","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000211L,"SYS_CONFIG.MODULE.OPERATION.ADD","新增","OPERATION"));
                        add(new Permission(10000212L,"SYS_CONFIG.MODULE.OPERATION.SAVE","保存","OPERATION"));
                        add(new Permission(10000213L,"SYS_CONFIG.MODULE.OPERATION.DELETE","删除","OPERATION"));
                        // This node has type "OPERATION" yet owns children of type "MODULE", so
                        // the type string does not limit what may nest beneath a node. Through
                        // this branch the tree reaches its deepest level: root, module, this
                        // operation, a config module, then its actions, five levels in all.
                        // Elsewhere the tree is at most four levels deep.
                        add(new Permission(10000214L,"SYS_CONFIG.MODULE.OPERATION.CONFIG","模块配置","OPERATION",new ArrayList<Permission>(){{
                            // Thirteen configuration modules sit under this node, each with add,
                            // save and delete. Unlike other modules, their action codes append the
                            // action directly, with no ".OPERATION." segment. An example is
                            // "SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE" plus ".ADD".
                            add(new Permission(10002141L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE","业务表配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021411L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.ADD","新增","OPERATION"));
                                add(new Permission(10021412L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.SAVE","保存","OPERATION"));
                                add(new Permission(10021413L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.TABLE.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(10002142L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM","表单配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021421L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.ADD","新增","OPERATION"));
                                add(new Permission(10021422L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.SAVE","保存","OPERATION"));
                                add(new Permission(10021423L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORM.DELETE","删除","OPERATION"));
                            }}));
                            // Here "OPERATION" is the name of a MODULE segment inside the code.
                            // Finding ".OPERATION." in a code does not show that the node's type
                            // is OPERATION; only the type argument does.
                            add(new Permission(10002143L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION","操作配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021431L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.ADD","新增","OPERATION"));
                                add(new Permission(10021432L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.SAVE","保存","OPERATION"));
                                add(new Permission(10021433L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(10002144L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW","视图配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021441L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.ADD","新增","OPERATION"));
                                add(new Permission(10021442L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.SAVE","保存","OPERATION"));
                                add(new Permission(10021443L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.VIEW.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(10002145L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW","流程配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021451L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.ADD","新增","OPERATION"));
                                add(new Permission(10021452L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.SAVE","保存","OPERATION"));
                                add(new Permission(10021453L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FLOW.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(10002146L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB","页签配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021461L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.ADD","新增","OPERATION"));
                                add(new Permission(10021462L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.SAVE","保存","OPERATION"));
                                add(new Permission(10021463L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(10002147L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING","阅读版式配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021471L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.ADD","新增","OPERATION"));
                                add(new Permission(10021472L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.SAVE","保存","OPERATION"));
                                add(new Permission(10021473L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.DELETE","删除","OPERATION"));
                            }}));
                            // The coding, import and following config modules repeat the add, save
                            // and delete pattern. Only the module segment of the code and the
                            // display name change from one to the next.
                            add(new Permission(10002148L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING","编码配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021481L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.ADD","新增","OPERATION"));
                                add(new Permission(10021482L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.SAVE","保存","OPERATION"));
                                add(new Permission(10021483L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(10002149L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT","导入配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(10021491L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.ADD","新增","OPERATION"));
                                add(new Permission(10021492L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.SAVE","保存","OPERATION"));
                                add(new Permission(10021493L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.DELETE","删除","OPERATION"));
                            }}));
                            // The remaining config modules below keep the same three-action shape.
                            // Their codes are still built as the parent code plus a module segment
                            // plus the action.
                            add(new Permission(100021410L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION","导航分类配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(100214101L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.ADD","新增","OPERATION"));
                                add(new Permission(100214102L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.SAVE","保存","OPERATION"));
                                add(new Permission(100214103L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.NAVIGATIONCLASSIFICATION.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(100021411L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT","报表配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(100214111L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.ADD","新增","OPERATION"));
                                add(new Permission(100214112L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.SAVE","保存","OPERATION"));
                                add(new Permission(100214113L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(100021412L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE","级联删除配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(100214121L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.ADD","新增","OPERATION"));
                                add(new Permission(100214122L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.SAVE","保存","OPERATION"));
                                add(new Permission(100214123L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.CASCADINGDELETE.DELETE","删除","OPERATION"));
                            }}));
                            add(new Permission(100021413L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT","导出配置","MODULE",new ArrayList<Permission>(){{
                                add(new Permission(1002141311L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT.ADD","新增","OPERATION"));
                                add(new Permission(100214132L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT.SAVE","保存","OPERATION"));
                                add(new Permission(100214133L,"SYS_CONFIG.MODULE.OPERATION.CONFIG.EXPORT.DELETE","删除","OPERATION"));
                            }}));
                        }}));
                    }}));
                    // The desktop module holds only child modules (parts and layout), with no
                    // direct operations. Both children have their own add, save and delete
                    // operations.
                    add(new Permission(10000022L,"SYS_CONFIG.DESKTOP","桌面配置","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000221L,"SYS_CONFIG.DESKTOP.PART","栏目配置","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10002211L,"SYS_CONFIG.DESKTOP.PART.OPERATION.ADD","新增","OPERATION"));
                            add(new Permission(10002212L,"SYS_CONFIG.DESKTOP.PART.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10002213L,"SYS_CONFIG.DESKTOP.PART.OPERATION.DELETE","删除","OPERATION"));
                        }}));
                        add(new Permission(10000222L,"SYS_CONFIG.DESKTOP.LAYOUT","布局配置","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10002221L,"SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.ADD","新增","OPERATION"));
                            add(new Permission(10002222L,"SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10002223L,"SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.DELETE","删除","OPERATION"));
                        }}));
                    }}));
                    // The permission-configuration module. Its operations add root or child
                    // permissions, save and delete, in the same ".OPERATION." form used under
                    // SYS_MANAGE.
                    add(new Permission(10000023L,"SYS_CONFIG.PERMISSION","权限配置","MODULE",new ArrayList<Permission>(){{
                        add(new Permission(10000231L,"SYS_CONFIG.PERMISSION.OPERATION.ADDROOT","新增根权限","OPERATION"));
                        add(new Permission(10000232L,"SYS_CONFIG.PERMISSION.OPERATION.ADDSUB","新增子权限","OPERATION"));
                        add(new Permission(10000233L,"SYS_CONFIG.PERMISSION.OPERATION.SAVE","保存","OPERATION"));
                        add(new Permission(10000234L,"SYS_CONFIG.PERMISSION.OPERATION.DELETE","删除","OPERATION"));
                    }}));
                    // A grouping node holding one module with three operations and one module with
                    // no children at all. That second module uses the four-argument constructor.
                    add(new Permission(10000024L,"SYS_CONFIG.SCHEDULE_TASK","计划任务","DEFAULT",new ArrayList<Permission>(){{
                        add(new Permission(10000241L,"SYS_CONFIG.SCHEDULE_TASK.TASK","任务配置","MODULE",new ArrayList<Permission>(){{
                            add(new Permission(10002411L,"SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.ADD","新增","OPERATION"));
                            add(new Permission(10002412L,"SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.SAVE","保存","OPERATION"));
                            add(new Permission(10002413L,"SYS_CONFIG.SCHEDULE_TASK.TASK.OPERATION.DELETE","删除","OPERATION"));
                        }}));
                        add(new Permission(10000242L,"SYS_CONFIG.SCHEDULE_TASK.SCHEDULE","调度中心","MODULE"));
                    }}));
                    // Three childless modules that sit directly under the SYS_CONFIG root. They
                    // close the second root's list in the order written.
                    add(new Permission(10000026L,"SYS_CONFIG.CONFIG_SETTING","系统参数配置","MODULE"));
                    add(new Permission(10000027L,"SYS_CONFIG.DATABASE_MONITOR","数据库监控","MODULE"));
                    add(new Permission(10000028L,"SYS_CONFIG.CONFIG_LOG","配置日志","MODULE"));
                }}));
            }};

    /**
     * Returns the one list held in the static field, not a new list, so every caller gets the same
     * object. A change made through the returned reference, such as adding a node, is seen by
     * every later caller. The method does nothing to coordinate access from several threads at
     * once.
     */
    public static List<Permission> getPermissionList() {
        return permissionList;
    }
}
