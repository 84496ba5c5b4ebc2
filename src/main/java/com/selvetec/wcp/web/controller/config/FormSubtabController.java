package com.selvetec.wcp.web.controller.config;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * <p>
 * 子表配置 前端控制器
 * </p>
 *
 */
@Controller
@RequestMapping("/config/formSubtab")
public class FormSubtabController {

}
