/*
 * Builds a name/value table of JVM and host facts for display. Each call reads the system
 * properties and Runtime memory figures afresh and appends one two-key row per fact, in a fixed
 * order.
 */
package net.pelvonia.core.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Facts about the running JVM and OS.
 */
public class SystemInfoService {

	/**
	 * This is 1,048,576 bytes. The memory rows divide by it with integer division, so 1.5 MB shows
	 * as 1.
	 */
	private static final long MB = 1024 * 1024;

	/**
	 * Rows of {name, value}.
	 */
	public static List<Map<String, Object>> getSystemInfo() {
		Runtime runtime = Runtime.getRuntime();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		add(list, "Java版本", System.getProperty("java.version"));
		add(list, "Java虚拟机", System.getProperty("java.vm.name"));
		// Joins three properties into one value, shaped as "name version (arch)".
		add(list, "操作系统", System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
		add(list, "CPU个数", runtime.availableProcessors());
		add(list, "已分配内存(MB)", runtime.totalMemory() / MB);
		add(list, "空闲内存(MB)", runtime.freeMemory() / MB);
		add(list, "最大可用内存(MB)", runtime.maxMemory() / MB);
		// A new formatter is made per call, so no SimpleDateFormat instance is shared between
		// callers.
		add(list, "服务器时间", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return list;
	}

	private static void add(List<Map<String, Object>> list, String name, Object value) {
		// LinkedHashMap keeps "name" before "value" when the row is iterated or serialised.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("name", name);
		row.put("value", value);
		list.add(row);
	}
}
