/*
 * Keeps a concurrent map from session id to WebSocket session, filled by registerSession and
 * emptied by unregisterSession. broadcast walks this map and sends one text message to every open
 * session. Registering again with the same id replaces the earlier session.
 */
package com.brivobex.dlp.dlp.websocket;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

/** Holds the open agent sessions and sends a message to each of them. */
@Component
public class WebSocketNotifier {
    private static final Logger logger = LoggerFactory.getLogger(WebSocketNotifier.class);

    /**
     * ConcurrentHashMap lets broadcast iterate while sessions are added or removed on other
     * threads.
     */
    private final Map<String, WebSocketSession> sessions = new ConcurrentHashMap<>();

    public void registerSession(String sessionId, WebSocketSession session) {
        sessions.put(sessionId, session);
    }

    public void unregisterSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public void broadcast(String message) {
        for (WebSocketSession session : sessions.values()) {
            // Closed sessions are skipped but stay in the map until they are unregistered.
            if (!session.isOpen()) continue;
            try {
                // A WebSocketSession does not accept concurrent sends, so locking on the session
                // keeps two broadcasts from writing to it at once.
                synchronized (session) {
                    session.sendMessage(new TextMessage(message));
                }
            } catch (IOException e) {
                // A failed send is logged and the loop continues with the remaining sessions.
                logger.warn("Could not send to session {}", session.getId(), e);
            }
        }
    }
}
