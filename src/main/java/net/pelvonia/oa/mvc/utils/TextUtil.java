/*
 * Turns text into a list of paragraphs, one per non-empty line, with ordinary and full-width
 * spaces trimmed from both ends.
 */
package net.pelvonia.oa.mvc.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TextUtil {

	public static List<String> splitByParagraph(String content) {
		// Blank input gives null, not an empty list, so callers must check for null.
		if (StringUtils.isBlank(content)) {
			return null;
		}
		List<String> contentList = new ArrayList<String>();
		String[] contents = content.split("\n");
		for (String string : contents) {
			String trim = string.trim();
			if (trim.length() > 0) {
				// String.trim() does not remove the full-width space (U+3000). The loops peel it
				// off and trim again until neither kind of space is left at that end.
				while (trim.startsWith("　")) {
					trim = trim.substring(1, trim.length()).trim();
				}
				while (trim.endsWith("　")) {
					trim = trim.substring(0, trim.length() - 1).trim();
				}
				String result = trim.replaceAll("/(^\\s*)|(\\s*$)/g", "");

				if (result.length() > 0) {
					contentList.add(result);
				}
			}
		}
		return contentList;
	}
}
