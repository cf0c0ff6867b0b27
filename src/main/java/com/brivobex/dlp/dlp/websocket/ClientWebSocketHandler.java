/*
 * Handles agent WebSocket connections. Each text frame is JSON whose type field selects heartbeat,
 * register or violation handling. Registration upserts the endpoint by its UUID and records which
 * session belongs to which agent; a later violation on that session is resolved through that
 * record, saved as an activity log and pushed to the violation SSE stream. Opening and closing a
 * connection registers and unregisters the session with the notifier, and a close marks the
 * endpoint OFFLINE unless another session for the same agent is still mapped. A session must
 * therefore send register before violation.
 */
package com.brivobex.dlp.dlp.websocket;

import com.brivobex.dlp.dlp.entity.ActivityLog;
import com.brivobex.dlp.dlp.entity.ActivityType;
import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.model.VAlertM;
import com.brivobex.dlp.dlp.repository.ActivityLogRepository;
import com.brivobex.dlp.dlp.repository.ActivityTypeRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;
import com.brivobex.dlp.dlp.restController.ClientSseController;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@Component
public class ClientWebSocketHandler extends TextWebSocketHandler {
    private static final Logger logger = LoggerFactory.getLogger(ClientWebSocketHandler.class);

    @Autowired
    private ClientSseController clientSseController;

    @Autowired
    private EndPontRepository endPointRepository;

    @Autowired
    private ActivityLogRepository activityLogRepository;

    @Autowired
    private ActivityTypeRepository activityTypeRepository;

    @Autowired
    private   WebSocketNotifier webSocketNotifier;


    /**
     * A default ObjectMapper, used only to parse incoming frames into JSON trees.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();


    // To track session -> clientId mapping
    private final ConcurrentHashMap<String, String> sessionClientMap = new ConcurrentHashMap<>();

  @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        // Registered under the session id; afterConnectionClosed removes it using the same id.
        webSocketNotifier.registerSession(session.getId(), session);
        System.out.println("Client connected: " + session.getId());
    }

    @Override
    public void handleTextMessage(WebSocketSession session, TextMessage message) {
        try {
            System.out.println(message.getPayload());
            JsonNode json = objectMapper.readTree(message.getPayload());
            // A frame without a type field makes get return null, so asText throws
            // NullPointerException. That falls to the generic catch and is logged as an error, not
            // as a format warning.
            String type = json.get("type").asText();
            switch (type) {
                case "heartbeat":
                    session.sendMessage(new TextMessage("heartbeat Received"));
                    System.out.println("heartbeat Received");
                    break;
                case "register" : {

                    // Every data field must be present; a missing one throws NullPointerException.
                    // A malformed clientId throws IllegalArgumentException, which is logged as an
                    // invalid format. Nothing is saved in either case.
                    UUID clientUUID = UUID.fromString(json.get("data").get("clientId").asText());
                    String hostname = json.get("data").get("hostname").asText();
                    String ipAddress = json.get("data").get("ipAddress").asText();
                    String macAddress = json.get("data").get("macAddress").asText();
                    String os = json.get("data").get("os").asText();
                    String status = json.get("data").get("status").asText();

                    String sessionId = session.getId();
                    // Check if client with UUID exists
                    Endpoints client = endPointRepository.findByGuid(clientUUID).orElseGet(() -> {
                        // A first-time agent gets a new row holding its GUID and registration
                        // time. An existing row keeps its original registeredAt.
                        Endpoints newEndpoint = new Endpoints();
                        newEndpoint.setGuid(clientUUID);
                        newEndpoint.setRegisteredAt(Timestamp.valueOf(LocalDateTime.now()));
                        return newEndpoint;
                    });

                    // Update fields
                    client.setHostname(hostname);
                    client.setIpAddress(ipAddress);
                    client.setMacAddress(macAddress);
                    client.setOsVersion(os);
                    client.setStatus(status);
                    // Each registration overwrites all reported fields and refreshes lastSeen, so
                    // re-registering replaces the previous host details.
                    client.setLastSeen(Timestamp.valueOf(LocalDateTime.now()));

                    // The row is saved before the broadcast below, so the broadcast's findAll
                    // already includes the updated endpoint.
                    endPointRepository.save(client);

                    // Map session to clientId
                    sessionClientMap.put(sessionId, clientUUID.toString());

                    // Pushes the whole endpoint list to SSE subscribers, not just this endpoint.
                    clientSseController.broadcastUpdate();

                    break;
                }
                case "violation": {

                   String sessionId= session.getId();
                   // Depends on an earlier register on this session. Without one, the map returns
                   // null and UUID.fromString throws NullPointerException, which is logged as an
                   // error, and the violation is dropped.
                   UUID clientUUID= UUID.fromString(sessionClientMap.get(sessionId));
                   // The type is upper-cased before lookup, so "usb" and "USB" both match a code
                   // stored as USB. An unknown code throws and is logged as an invalid format.
                   String vType = json.get("data").get("type").asText().toUpperCase();
                   String violation = json.get("data").get("violation").asText();
                   String content = json.get("data").get("content").asText();

                    Endpoints endpoint = endPointRepository.findByGuid(clientUUID)
                            .orElseThrow(() -> new IllegalArgumentException("Unknown client UUID: " + clientUUID));

                    ActivityType activityType = activityTypeRepository.findByCode(vType)
                            .orElseThrow(() -> new IllegalArgumentException("Unknown activity type: " + vType));

                    ActivityLog log = new ActivityLog();
                    log.setEndpoint(endpoint);
                    log.setActivityType(activityType);
                    log.setActivityData("Violation: " + violation + ", Content: " + content);
                    // Every violation is recorded with severity HIGH and source DLP-Client,
                    // whatever its type.
                    log.setSeverity("HIGH");
                    log.setSourceApp("DLP-Client");
                    // The IP comes from the endpoint row as of its last registration, not from the
                    // current connection.
                    log.setIpAddress(endpoint.getIpAddress());
                    // Each now() call is separate, so the three timestamps can differ slightly.
                    log.setActivityTime(LocalDateTime.now());
                    log.setCreatedAt(LocalDateTime.now());
                    log.setUpdatedAt(LocalDateTime.now());

                    activityLogRepository.save(log);

                    VAlertM alert = new VAlertM();
                    alert.setType(vType);
                    alert.setViolation(violation);
                    alert.setContent(content);

                    // The alert is pushed only after the log is saved, so a failed save skips it.
                    // The alert carries only type, violation and content, with no endpoint
                    // identity.
                    clientSseController.broadcastViolation(alert);

                    logger.info("Violation log recorded for client {}: {}", endpoint.getHostname(), violation);
                    break;
                }
                default:
                    // Unknown types throw so that they reach the IllegalArgumentException catch
                    // and are logged as warnings.
                    throw new IllegalArgumentException("Unknown message type: " + type);
            }

        } catch (IllegalArgumentException | JsonProcessingException ex) {
            // Failures are only logged. Nothing is sent back to the agent, and the connection
            // stays open.
            logger.warn("Invalid client message format: {}", message.getPayload(), ex);

        } catch (Exception ex) {
            logger.error("Error handling WebSocket message", ex);
        }
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        String sessionId = session.getId();
        webSocketNotifier.unregisterSession(sessionId);
        System.out.println("Client disconnected: " + sessionId);

        // The mapping is removed first so the check below sees only other sessions. For example,
        // if agent A reconnected as s2 before s1 closed, s2 still maps to A and A stays online.
        String clientId = sessionClientMap.remove(sessionId);
        // Offline only when no newer session of the same agent has registered meanwhile
        if (clientId != null && !sessionClientMap.containsValue(clientId)) {
            UUID clientUUID = UUID.fromString(clientId);
           // An unknown GUID is ignored. Otherwise the row is marked OFFLINE and the endpoint list
           // is rebroadcast.
           endPointRepository.findByGuid(clientUUID).ifPresent(client -> {
                client.setStatus("OFFLINE");
                client.setLastSeen(Timestamp.valueOf(LocalDateTime.now()));
                endPointRepository.save(client);
                clientSseController.broadcastUpdate();
            });
        }
    }
}
