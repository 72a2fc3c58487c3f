/*
 * Maps /ba/error to the shared error view.
 */
package net.pelvonia.oa.mvc.controller.ba;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * System Error info
 */
@Controller
@RequestMapping("/ba/error")
public class ErrorController {
	/**
	 * error info
	 */
	@RequestMapping(value = "")
	public String error(Model model) {
		return "/errors/error";
	}
	
}
