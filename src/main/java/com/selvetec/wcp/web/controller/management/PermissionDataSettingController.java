package com.selvetec.wcp.web.controller.management;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 权限数据设置管理控制器类
 */
@Controller
@RequestMapping("/permissionDataSetting")
public class PermissionDataSettingController {

}
