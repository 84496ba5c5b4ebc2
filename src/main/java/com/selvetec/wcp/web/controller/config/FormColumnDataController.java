/*
 * Registers a Spring controller under /formColumnData that defines no handler methods.
 */
package com.selvetec.wcp.web.controller.config;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/formColumnData")
public class FormColumnDataController {
}
