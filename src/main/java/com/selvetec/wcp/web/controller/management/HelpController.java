/*
 * Maps /management/help and its index path to the help template for any remembered or
 * authenticated Shiro user.
 */
package com.selvetec.wcp.web.controller.management;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/management/help")
public class HelpController {

    private static final Logger logger = LoggerFactory.getLogger(HelpController.class);

    /**
     * Both the empty path and "index" resolve here, and the view gets no model data.
     */
    @RequestMapping({"", "index"})
    @RequiresUser
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        ModelAndView mav = new ModelAndView("management/help/index");
        return mav;
    }
}
