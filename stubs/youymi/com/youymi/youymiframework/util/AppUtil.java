// Stand-in for the maker's youymi framework (com.youymi.youymiframework), which no registry
// serves; written from its callers in this project.
package com.youymi.youymiframework.util;

import java.util.UUID;

public class AppUtil {

	/**
	 * A random UUID without dashes: 32 lower-case hex characters.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
