/*
 * Registers a Spring controller under the /customConfig prefix; it defines no handler methods.
 */
package com.selvetec.wcp.web.controller.management;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/customConfig")
public class CustomConfigController {
}
