/*
 * Chat message payload: the sender's userId and userName, the text, the send time, a delivery type
 * and a map of extra attributes. All are filled through setters before the message is encoded for
 * clients.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Chat message sent to websocket clients as JSON (ServerEncoder). attributes is never null.
 */
public class WebSocketMessage {

	/** "one" or "all" */
	private String type;

	private String userId;

	private String userName;

	private String message;

	private Date sendDate;

	/**
	 * There is no setter, so extra values go in through getAttributes, which returns this live
	 * map.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
