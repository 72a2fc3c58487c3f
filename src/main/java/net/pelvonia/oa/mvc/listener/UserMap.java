/*
 * Holds two private HashMaps from string keys to UserAO values; HashMap is not synchronized, so
 * shared use needs outside locking.
 */
package net.pelvonia.oa.mvc.listener;

import java.util.HashMap;
import java.util.Map;

import net.pelvonia.oa.mvc.model.entity.UserAO;

/**
 * oa用户HashMap类
 */

public class UserMap {

	private Map<String, UserAO> userMap = new HashMap<String, UserAO>();
	
	private Map<String, UserAO> sessionMap = new HashMap<String, UserAO>();
	
}
