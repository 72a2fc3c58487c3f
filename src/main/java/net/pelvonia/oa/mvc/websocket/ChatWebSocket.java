/*
 * A chat endpoint for logged-in users. On open it reads the user from the HTTP session, registers
 * the connection and replies with the user's id, then broadcasts a join notice with the online
 * user list. Each incoming text is broadcast to every connection with the sender's name and a
 * server timestamp. On close the user is unregistered and a leave notice with the updated list is
 * broadcast. The shared maps are guarded by the class lock, and sends to one session are
 * serialized on that endpoint instance.
 */
package net.pelvonia.oa.mvc.websocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.websocket.EncodeException;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import net.pelvonia.oa.mvc.model.entity.ServerEncoder;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.model.entity.WebSocketMessage;

/**
 * The configurator is where the HttpSession is expected to arrive, stored under its class name.
 * ServerEncoder turns each WebSocketMessage into wire text for sendObject.
 */
@ServerEndpoint(value = "/websocket/chat", configurator = GetHttpSessionConfigurator.class, encoders = ServerEncoder.class)
public class ChatWebSocket {

    /**
     * Shared by all connections and keyed by userId. A second connection from the same user
     * replaces the first one here. Insertion order sets the order of the online user list.
     * Both maps are read and changed only while holding the ChatWebSocket.class lock.
     */
    private static final Map<String, ChatWebSocket> CONNECTIONS = new LinkedHashMap<>();
    // 一个userId对应一个用户
    private static final Map<String, UserAO> USERS = new HashMap<>();

    /**
     * Stays null when login fails. end() and incoming() use that to ignore connections that were
     * never registered.
     */
    private String userId;
    private Session session;

    // 监听websocket链接上
    @OnOpen
    public void start(Session session, EndpointConfig config) {
    	// This is null when the handshake carried no HTTP session.
    	HttpSession httpSession = ((HttpSession) config.getUserProperties().get(HttpSession.class.getName()));
        this.session = session;
        // 返回消息给浏览器
        WebSocketMessage webSocketMessage = new WebSocketMessage();
        // Type "one" marks a reply meant only for this client. A message of "false" tells it the
        // connection was refused.
        webSocketMessage.setType("one");
        // 未登录直接关闭连接，连接失败
        if (httpSession == null) {
        	webSocketMessage.setMessage("false"); 
        	sendToOne(this, webSocketMessage);
        	try {
				// Closing here fires end(), which returns early because userId is still null.
				this.session.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	return;
        }
        
        UserAO user = (UserAO) httpSession.getAttribute("kmeb_user_token");
        if (user == null) {
        	webSocketMessage.setMessage("false"); 
        	sendToOne(this, webSocketMessage);
        	try {
				this.session.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	return;
        }
        
        userId = user.getId();
        // Both maps change under one lock, so readers never see a connection without its user. On
        // a LinkedHashMap, putting an existing userId again keeps the key's original position in
        // the online order.
        synchronized (ChatWebSocket.class) {
            // 添加该链接
            CONNECTIONS.put(userId, this);
            // 添加用户
            USERS.put(userId, user);
        }
        
        
        webSocketMessage.setUserId(userId); 
        sendToOne(this, webSocketMessage);
        // 广播某某进入加入讨论组
        String msg = user.getName()+" 进入";
        // broadcastOnline is static synchronized, so it takes the class lock itself.
        broadcastOnline(msg);
    }
    
    @OnClose
    public void end() {
        synchronized (ChatWebSocket.class) {
            // 未登录的连接没有登记过用户；被同一用户的新连接替换掉的连接不再登记
            if (userId == null || CONNECTIONS.get(userId) != this) {
                return;
            }
            // 删除该链接
            CONNECTIONS.remove(userId);
            // 广播某某退出讨论组
            String msg = USERS.get(userId).getName()+" 离开";
            // The name is read above before this removal, because USERS.get would return null
            // afterwards.
            USERS.remove(userId);
            // Runs after the removal, so the list sent no longer includes the departing user. The
            // class lock is reentrant, so this nested call does not block.
            broadcastOnline(msg);
        }
    }
    
    //收到浏览器传来的消息
    @OnMessage
    public void incoming(String message) {
        synchronized (ChatWebSocket.class) {
            // 被替换的连接在该用户的新连接关闭后已不在线，它发来的消息不再广播
            if (!USERS.containsKey(userId)) {
                return;
            }
            WebSocketMessage webSocketMessage = new WebSocketMessage();
            webSocketMessage.setUserId(userId);
            webSocketMessage.setUserName(USERS.get(userId).getName());
            webSocketMessage.setMessage(message);
            // The timestamp comes from the server clock, not from the sender.
            webSocketMessage.setSendDate(new Date());
            // 广播
            broadcast(webSocketMessage);
        }
    }

    private static void sendToOne(ChatWebSocket chatWebSocket, WebSocketMessage webSocketMessage) {
    	// The send waits for delivery, and the lock on the endpoint instance keeps sends to the same
    	// session one at a time. A failed send is printed and the caller goes on.
    	synchronized (chatWebSocket) {
    		try {
    			chatWebSocket.session.getBasicRemote().sendObject(webSocketMessage);
    		} catch (IOException | EncodeException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Callers already hold the class lock, and taking it again here is reentrant. Sets the type on
     * the caller's message object. A failed send to one client does not stop the loop.
     */
    private static synchronized void broadcast(WebSocketMessage webSocketMessage) {
    	webSocketMessage.setType("all");
        Set<String> keys = CONNECTIONS.keySet(); // 所有客户端
        for (String key : keys) { // 遍历发送给客户端
            ChatWebSocket chatWebSocket = CONNECTIONS.get(key);
            synchronized (chatWebSocket) {
            	sendToOne(chatWebSocket, webSocketMessage);
            }
        }
    }

    /**
     * Every connection key also has a user, because both maps change together. The list therefore
     * follows the join order of CONNECTIONS.
     */
    private static synchronized void broadcastOnline(String msg) {
        Set<String> keys = CONNECTIONS.keySet(); // 所有客户端
        WebSocketMessage webSocketMessage = new WebSocketMessage();
        webSocketMessage.setType("all");
        webSocketMessage.setMessage(msg);
        List<UserAO> userList = new ArrayList<UserAO>();
        for (String key : keys) {
        	userList.add(USERS.get(key));
        }
        // The browser receives the online list under the "user" attribute, next to the notice
        // text.
        webSocketMessage.getAttributes().put("user", userList);
        for (String key : keys) { // 遍历发送给客户端
            ChatWebSocket chatWebSocket = CONNECTIONS.get(key);
            synchronized (chatWebSocket) {
            	sendToOne(chatWebSocket, webSocketMessage);
            }
        }
    }

}
