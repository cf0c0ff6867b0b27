/*
 * Drives the agent-facing side of the console end to end. A real WebSocket client connects to
 * /ws/client on the fixed port and sends register, heartbeat and violation JSON messages. The
 * tests then poll the repositories, the endpoint SSE stream and the violation flux for the effects
 * they expect. Text the server pushes back over any socket lands in one queue, which the tests
 * drain with timed polls. The policy tests call the agent REST API through MockMvc with an
 * endpoint GUID and check the lists built from whichever assignment is active. Each test uses a
 * fresh random GUID so rows left by other tests cannot match.
 */
package com.brivobex.dlp.dlp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.brivobex.dlp.dlp.entity.AppControl;
import com.brivobex.dlp.dlp.entity.BlockedUrl;
import com.brivobex.dlp.dlp.entity.EndpointPolicy;
import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.entity.Policy;
import com.brivobex.dlp.dlp.entity.PortPolicy;
import com.brivobex.dlp.dlp.entity.SensitiveKeyword;
import com.brivobex.dlp.dlp.model.VAlertM;
import com.brivobex.dlp.dlp.repository.ActivityLogRepository;
import com.brivobex.dlp.dlp.repository.AppControlRepository;
import com.brivobex.dlp.dlp.repository.BlockedUrlRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;
import com.brivobex.dlp.dlp.repository.EndpointPolicyRepository;
import com.brivobex.dlp.dlp.repository.PolicyRepository;
import com.brivobex.dlp.dlp.repository.PortPolicyRepository;
import com.brivobex.dlp.dlp.repository.SensitiveKeywordRepository;
import com.brivobex.dlp.dlp.restController.ClientSseController;
import com.brivobex.dlp.dlp.websocket.ClientWebSocketHandler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

class AgentChannelTest extends ConsoleTestBase {

    @Autowired
    private EndPontRepository endPontRepository;
    @Autowired
    private ActivityLogRepository activityLogRepository;
    @Autowired
    private ClientSseController clientSseController;
    @Autowired
    private PolicyRepository policyRepository;
    @Autowired
    private EndpointPolicyRepository endpointPolicyRepository;
    @Autowired
    private AppControlRepository appControlRepository;
    @Autowired
    private PortPolicyRepository portPolicyRepository;
    @Autowired
    private BlockedUrlRepository blockedUrlRepository;
    @Autowired
    private SensitiveKeywordRepository keywordRepository;
    @Autowired
    private ClientWebSocketHandler handler;

    /**
     * Shared by every session that connect() opens; JUnit Jupiter creates a new test instance per
     * test method by default, so replies from one test do not reach the next.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * Blocks up to five seconds for the handshake; if it does not finish, get throws and the test
     * fails instead of hanging.
     */
    WebSocketSession connect() throws Exception {
        return new StandardWebSocketClient().execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                received.add(message.getPayload());
            }
        }, "ws://localhost:" + PORT + "/ws/client").get(5, TimeUnit.SECONDS);
    }

    /**
     * The JSON is built by concatenation, so a hostname containing a quote or backslash would
     * produce a malformed message; IP, MAC, OS and ONLINE status are always the same fixed values.
     */
    static void register(WebSocketSession agent, UUID guid, String hostname) throws Exception {
        agent.sendMessage(new TextMessage("{\"type\":\"register\",\"data\":{\"clientId\":\"" + guid + "\",\"hostname\":\""
                + hostname + "\",\"ipAddress\":\"10.1.1.1\",\"macAddress\":\"aa:bb\",\"os\":\"Windows 11\",\"status\":\"ONLINE\"}}"));
    }

    /**
     * The server handles socket messages asynchronously, so a read straight after sendMessage
     * could see old state; this retries up to 50 times with 100 ms sleeps, about five seconds in
     * all, and returns the first present value, e.g. after roughly 200 ms if the third check
     * succeeds.
     */
    static <T> T await(Supplier<Optional<T>> check) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Optional<T> value = check.get();
            if (value.isPresent()) return value.get();
            Thread.sleep(100);
        }
        throw new AssertionError("condition not reached");
    }

    @Test
    void registerHeartbeatViolationAndDisconnect() throws Exception {
        UUID guid = UUID.randomUUID();
        WebSocketSession agent = connect();
        register(agent, guid, "first-name");
        // The endpoint row created by the first register is kept so its id can be compared after
        // the second register.
        Endpoints created = await(() -> endPontRepository.findByGuid(guid));
        // Registering the same GUID again with a new hostname is expected to update that row, so
        // the id check below proves no second row was inserted.
        register(agent, guid, "second-name");
        await(() -> endPontRepository.findByGuid(guid).filter(e -> e.getHostname().equals("second-name")));
        assertThat(endPontRepository.findByGuid(guid).orElseThrow().getId()).isEqualTo(created.getId());

        // ofLines gives a lazy stream over the SSE response, and findFirst reads only as far as
        // the first data: line, which must already carry the updated hostname.
        HttpResponse<java.util.stream.Stream<String>> stream = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/Endpoint/stream")).build(),
                HttpResponse.BodyHandlers.ofLines());
        assertThat(stream.body().filter(l -> l.startsWith("data:")).findFirst().orElseThrow()).contains("second-name");

        agent.sendMessage(new TextMessage("{\"type\":\"heartbeat\"}"));
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("heartbeat Received");

        clientSseController.streamViolations().subscribe().dispose(); // a viewer who left must not end the stream
        // next() takes only the first event, and subscribing before the violation is sent ensures
        // that event is not missed; toFuture lets the test wait for it with a timeout.
        CompletableFuture<VAlertM> alert = clientSseController.streamViolations().next()
                .map(event -> event.data()).toFuture();
        // Counting first makes the check an exact plus one whatever the register steps already
        // logged for this endpoint.
        long before = activityLogRepository.findByEndpoint_Id(created.getId()).size();
        agent.sendMessage(new TextMessage("{\"type\":\"violation\",\"data\":{\"type\":\"keyword\",\"violation\":\"secret found\",\"content\":\"the secret\"}}"));
        assertThat(alert.get(5, TimeUnit.SECONDS).getViolation()).isEqualTo("secret found");
        // The log text is expected to join the violation and content fields in this exact format.
        assertThat(activityLogRepository.findByEndpoint_Id(created.getId())).hasSize((int) before + 1)
                .anyMatch(l -> l.getActivityData().equals("Violation: secret found, Content: the secret"));

        // After a normal close the endpoint is expected to go OFFLINE, which may take a moment,
        // hence the await.
        agent.close(CloseStatus.NORMAL);
        await(() -> endPontRepository.findByGuid(guid).filter(e -> "OFFLINE".equals(e.getStatus())));
    }

    @Test
    void aLateCloseOfTheOldSessionLeavesTheReconnectedAgentOnline() throws Exception {
        UUID guid = UUID.randomUUID();
        // Reads the handler's private session map by reflection; the test only counts how many
        // values equal the GUID string, that is, how many open sessions belong to this agent.
        Map<?, ?> sessions = (Map<?, ?>) ReflectionTestUtils.getField(handler, "sessionClientMap");
        WebSocketSession old = connect();
        register(old, guid, "reconnecting");
        await(() -> endPontRepository.findByGuid(guid));
        WebSocketSession fresh = connect();
        register(fresh, guid, "reconnecting");
        // Optional.of(1).filter turns a boolean condition into the Optional that await needs; this
        // waits until both sessions are mapped to the GUID.
        await(() -> Optional.of(1).filter(x -> Collections.frequency(sessions.values(), guid.toString()) == 2));
        // Closing the old session must drop only its own entry; because the fresh session is still
        // open, the endpoint must stay ONLINE.
        old.close();
        await(() -> Optional.of(1).filter(x -> Collections.frequency(sessions.values(), guid.toString()) == 1));
        assertThat(endPontRepository.findByGuid(guid).orElseThrow().getStatus()).isEqualTo("ONLINE");
        // Closing the last session for the GUID is what finally marks the endpoint OFFLINE.
        fresh.close();
        await(() -> endPontRepository.findByGuid(guid).filter(e -> "OFFLINE".equals(e.getStatus())));
    }

    @Test
    void badMessagesAreDroppedAndTheSessionStaysOpen() throws Exception {
        UUID guid = UUID.randomUUID();
        WebSocketSession agent = connect();
        // Sent before any register, so the session has no endpoint yet; the message is expected to
        // be dropped.
        agent.sendMessage(new TextMessage("{\"type\":\"violation\",\"data\":{\"type\":\"keyword\",\"violation\":\"v\",\"content\":\"c\"}}"));
        register(agent, guid, "dropper");
        Endpoints endpoint = await(() -> endPontRepository.findByGuid(guid));
        // An unknown violation type, non-JSON text and an unknown message type must each be
        // ignored without closing the session.
        agent.sendMessage(new TextMessage("{\"type\":\"violation\",\"data\":{\"type\":\"nosuchtype\",\"violation\":\"v\",\"content\":\"c\"}}"));
        agent.sendMessage(new TextMessage("not json"));
        agent.sendMessage(new TextMessage("{\"type\":\"unknown\"}"));
        // The heartbeat reply shows the session still handles messages after the bad ones.
        agent.sendMessage(new TextMessage("{\"type\":\"heartbeat\"}"));
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("heartbeat Received");
        assertThat(agent.isOpen()).isTrue();
        // An empty log list confirms that none of the violations, including the one sent before
        // register, was recorded.
        assertThat(activityLogRepository.findByEndpoint_Id(endpoint.getId())).isEmpty();
        agent.close();
    }

    /**
     * Saves a policy whose config holds the given usb value, then an active assignment linking it
     * to the endpoint; the saved assignment is returned so the caller can deactivate it later.
     */
    EndpointPolicy assign(Endpoints endpoint, String usb) {
        Policy policy = new Policy();
        policy.setName("agent policy");
        policy.setCreatedAt(new Timestamp(0));
        policy.setConfig(Map.of("usb", usb));
        EndpointPolicy assignment = new EndpointPolicy();
        assignment.setEndpoint(endpoint);
        assignment.setPolicy(policyRepository.save(policy));
        assignment.setStatus(true);
        return endpointPolicyRepository.save(assignment);
    }

    @Test
    void policyApiAnswersFromTheAssignedPolicy() throws Exception {
        Endpoints endpoint = new Endpoints();
        endpoint.setGuid(UUID.randomUUID());
        endpoint = endPontRepository.save(endpoint);
        EndpointPolicy assignment = assign(endpoint, "block");
        Policy policy = assignment.getPolicy();

        // One child row of each kind is attached to the policy so every list endpoint has
        // something to return.
        AppControl app = new AppControl();
        app.setPolicy(policy);
        app.setAppName("Chat");
        app.setAction("BLOCK");
        appControlRepository.save(app);
        PortPolicy port = new PortPolicy();
        port.setPolicyId(policy.getId());
        port.setPortNumber(21);
        portPolicyRepository.save(port);
        // One padded pattern and one blank pattern: the contains matcher below requires exactly
        // one element equal to files.example, so the padding must be trimmed and the blank entry
        // left out.
        for (String pattern : new String[] {" files.example ", "  "}) {
            BlockedUrl url = new BlockedUrl();
            url.setPolicy(policy);
            url.setUrlPattern(pattern);
            blockedUrlRepository.save(url);
        }
        SensitiveKeyword keyword = new SensitiveKeyword();
        keyword.setPolicy(policy);
        keyword.setKeyword("confidential");
        keywordRepository.save(keyword);

        String guid = endpoint.getGuid().toString();
        // The agent API is addressed by the endpoint's GUID string, not by its database id.
        mvc.perform(get("/api/monitorapps").param("endpointId", guid)).andExpect(jsonPath("$[0].appName").value("Chat"));
        mvc.perform(get("/api/monitorports").param("endpointId", guid)).andExpect(jsonPath("$[0].port").value(21));
        mvc.perform(get("/api/blockedurls").param("endpointId", guid)).andExpect(jsonPath("$", contains("files.example")));
        mvc.perform(get("/api/currentpolicy").param("endpointId", guid)).andExpect(jsonPath("$.config.usb").value("block"));
        mvc.perform(get("/api/keywords").param("endpointId", guid)).andExpect(jsonPath("$", contains("confidential")));

        assignment.setStatus(false); // the older assignment is now inactive
        endpointPolicyRepository.save(assignment);
        // With the first assignment inactive, current policy must come from this new one, and the
        // app list becomes empty because the Chat app belongs only to the first policy.
        assign(endpoint, "allow");
        mvc.perform(get("/api/currentpolicy").param("endpointId", guid)).andExpect(jsonPath("$.config.usb").value("allow"));
        mvc.perform(get("/api/monitorapps").param("endpointId", guid)).andExpect(jsonPath("$", hasSize(0)));
    }

    @Test
    void policyApiAnswersEmptyForAnUnknownOrUnassignedEndpoint() throws Exception {
        Endpoints unassigned = new Endpoints();
        unassigned.setGuid(UUID.randomUUID());
        endPontRepository.save(unassigned);
        for (UUID guid : new UUID[] {UUID.randomUUID(), unassigned.getGuid()}) {
            for (String list : new String[] {"monitorapps", "monitorports", "blockedurls", "keywords"}) {
                mvc.perform(get("/api/" + list).param("endpointId", guid.toString())).andExpect(jsonPath("$", hasSize(0)));
            }
            mvc.perform(get("/api/currentpolicy").param("endpointId", guid.toString()))
                    .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("No active policy found"));
        }
    }
}
