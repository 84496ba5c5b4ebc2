/*
 * Maps /error to the "error" view with an empty model.
 */
package com.selvetec.wcp.web.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/error")
public class ErrorController {
    /**
     * No request method is given on the mapping, so any method reaching /error gets the same page.
     */
    @RequestMapping
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("error");
        return mav;
    }

}
