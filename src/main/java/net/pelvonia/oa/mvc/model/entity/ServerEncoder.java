/*
 * Turns each WebSocketMessage into JSON text for javax.websocket endpoints by calling
 * JsonMapper.buildNormalMapper() on every encode. init and destroy are empty because the encoder
 * keeps no state.
 */
package net.pelvonia.oa.mvc.model.entity;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

import net.pelvonia.core.data.json.JsonMapper;

/**
 * 
 * 功能描述：encoder类
 */

public class ServerEncoder implements Encoder.Text<WebSocketMessage> {

	@Override
	public void init(EndpointConfig config) { }
	
	@Override
	public void destroy() {}

	@Override
	public String encode(WebSocketMessage message) throws EncodeException {
		//将WebSocketMessage转换为Json字符串
		return JsonMapper.buildNormalMapper().toJson(message);
	}
}
