package com.brivobex.dlp.dlp.config;

import com.brivobex.dlp.dlp.websocket.ClientWebSocketHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    @Autowired
    private ClientWebSocketHandler clientWebSocketHandler;

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // One handler bean serves every connection on this path, so any per-connection state in it
        // must be keyed by session.
        registry.addHandler(clientWebSocketHandler, "/ws/client")
                .setAllowedOrigins("*");
    }
}
