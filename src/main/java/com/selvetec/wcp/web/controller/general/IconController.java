/*
 * Renders the icon-selection page, passing whether several icons may be picked.
 */
package com.selvetec.wcp.web.controller.general;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/general")
public class IconController {

	private final static Logger logger = LoggerFactory.getLogger(IconController.class);

	@RequestMapping("selectIcon")
	public ModelAndView selectIcon(Boolean multiSelect,HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing multiSelect parameter defaults to true, so the page allows multiple selection
		// unless false is sent.
		multiSelect=multiSelect==null?true:multiSelect;
		ModelAndView mav = new ModelAndView("general/selectAllIcon");
		mav.addObject("multiSelect",multiSelect);
		return mav;
	}

}
