/*
 * Registers a Spring controller under /config/viewSubtab that declares no handler methods.
 */
package com.selvetec.wcp.web.controller.config;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/config/viewSubtab")
public class ViewSubtabController {
}
