/*
 * Covers the policy screens through MockMvc as the admin, with CSRF tokens on every write:
 * listing, creating, updating and deleting policies, assigning and changing an endpoint's policy,
 * and managing a policy's keywords, ports, applications and blocked URLs. Each test builds its own
 * policy with a unique name, so searches and lookups match only its own rows. One test also opens
 * a real WebSocket session and expects a policy change to be pushed over it. Ids for follow-up
 * calls come from repositories or from a response body.
 */
package com.brivobex.dlp.dlp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.entity.Policy;
import com.brivobex.dlp.dlp.repository.BlockedUrlRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;
import com.brivobex.dlp.dlp.repository.EndpointPolicyRepository;
import com.brivobex.dlp.dlp.repository.PolicyRepository;

import java.sql.Timestamp;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

class PolicyScreensTest extends ConsoleTestBase {

    @Autowired
    private PolicyRepository policyRepository;
    @Autowired
    private EndPontRepository endPontRepository;
    @Autowired
    private EndpointPolicyRepository endpointPolicyRepository;
    @Autowired
    private BlockedUrlRepository blockedUrlRepository;

    /**
     * Saves a policy with a unique name, category test and a usb block config, for tests that need
     * a fresh one.
     */
    Policy policy() {
        Policy p = new Policy();
        p.setName(EndpointScreensTest.unique("policy"));
        p.setCategory("test");
        p.setConfig(Map.of("usb", "block"));
        p.setCreatedAt(new Timestamp(0));
        return policyRepository.save(p);
    }

    /**
     * POST and DELETE calls need both the signed-in admin and a CSRF token, so every write goes
     * through this.
     */
    MockHttpServletRequestBuilder signed(MockHttpServletRequestBuilder request) {
        return request.with(user(admin())).with(csrf());
    }

    @Test
    void listSearchUpdateAndDelete() throws Exception {
        Policy p = policy();
        // The config map is rendered into the page as JSON with HTML-escaped quotes.
        mvc.perform(get("/policylist").param("keyword", p.getName()).with(user(admin())))
                .andExpect(content().string(containsString(p.getName())))
                .andExpect(content().string(containsString("{&quot;usb&quot;:&quot;block&quot;}")));
        // The config arrives as a raw JSON string and is expected to be stored as a parsed map,
        // checked through the repository.
        mvc.perform(signed(post("/policy/update")).param("policyId", p.getId().toString()).param("config", "{\"usb\":\"allow\"}"))
                .andExpect(redirectedUrl("/policylist"));
        assertThat(policyRepository.findById(p.getId()).orElseThrow().getConfig()).containsEntry("usb", "allow");
        mvc.perform(signed(post("/policy/delete")).param("policyId", p.getId().toString()))
                .andExpect(redirectedUrl("/policylist"));
        assertThat(policyRepository.findById(p.getId())).isEmpty();
    }

    @Test
    void addedPolicyShowsInTheListAndBadJsonSavesNothing() throws Exception {
        String name = EndpointScreensTest.unique("added");
        // The response renders the list model directly, so the new policy is checked in the model
        // rather than after a redirect.
        mvc.perform(signed(post("/savepolicy")).param("name", name).param("category", "new").param("active", "true")
                        .param("configJson", "{\"mode\":\"strict\"}"))
                .andExpect(model().attribute("policies", hasItem(hasProperty("name", is(name)))));
        String bad = EndpointScreensTest.unique("bad");
        // Malformed JSON still answers 200, showing the create fragment with an error, and no
        // policy of that name may be saved.
        mvc.perform(signed(post("/savepolicy")).param("name", bad).param("configJson", "{not json"))
                .andExpect(status().isOk())
                .andExpect(model().attribute("fragmentname", "policycreate"))
                .andExpect(content().string(containsString("Policy not saved")));
        assertThat(policyRepository.findAll()).noneMatch(p -> bad.equals(p.getName()));
    }

    @Test
    void assignAndChangeReachConnectedAgents() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The session never sends register, yet the test expects the policy update message on it.
        WebSocketSession agent = new StandardWebSocketClient().execute(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                received.add(message.getPayload());
            }
        }, "ws://localhost:" + PORT + "/ws/client").get(5, TimeUnit.SECONDS);

        Endpoints e = new Endpoints();
        e.setGuid(UUID.randomUUID());
        e.setHostname(EndpointScreensTest.unique("assign"));
        e = endPontRepository.save(e);
        Policy first = policy();
        Policy second = policy();
        // Assignment uses the endpoint's database id, not its GUID, and reports success through a
        // flash attribute on the redirect.
        mvc.perform(signed(post("/save-policy")).param("endpointId", e.getId().toString())
                        .param("policyId", first.getId().toString()))
                .andExpect(redirectedUrl("/assignpolicy"))
                .andExpect(flash().attribute("message", "Policy assigned successfully!"));
        mvc.perform(signed(post("/policy/details")).param("id", e.getId().toString()))
                .andExpect(content().string(containsString(first.getName())));

        // The repository takes the endpoint id as an int; the endpoint is new, so the first
        // mapping is the one just created.
        Integer mapping = endpointPolicyRepository.findByEndpointId(e.getId().intValue()).get(0).getId();
        mvc.perform(signed(post("/change-policy")).param("endpointPolicyId", mapping.toString())
                        .param("policyId", second.getId().toString()))
                .andExpect(content().string("Policy updated successfully."));
        assertThat(endpointPolicyRepository.findById(mapping).orElseThrow().getPolicy().getId()).isEqualTo(second.getId());
        // Compared as a whole string, so both the key order and the exact spelling of the pushed
        // message matter.
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("{\"data\":{\"type\":\"update\"},\"type\":\"policy\"}");
        agent.close();
    }

    @Test
    void keywordsAndPorts() throws Exception {
        Policy p = policy();
        mvc.perform(signed(post("/keywords/add")).param("policyId", p.getId().toString()).param("keyword", "secret")
                        .param("matchType", "EXACT").param("encrypted", "true"))
                .andExpect(content().string("Keyword added successfully!"));
        mvc.perform(signed(post("/keywords/get")).param("policyId", p.getId().toString()))
                .andExpect(jsonPath("$[0].keyword").value("secret"))
                .andExpect(jsonPath("$[0].matchType").value("EXACT"))
                .andExpect(jsonPath("$[0].encrypted").value(true));

        // Severity id 4 is expected to show as CRITICAL in the port list; the second port is saved
        // without any severity.
        mvc.perform(signed(post("/port-policy/save")).param("policyId", p.getId().toString()).param("portNumber", "4444")
                        .param("protocol", "TCP").param("action", "BLOCK").param("severityId", "4"))
                .andExpect(content().string("Saved"));
        mvc.perform(signed(post("/port-policy/save")).param("policyId", p.getId().toString()).param("portNumber", "5555")
                        .param("protocol", "UDP").param("action", "ALLOW"))
                .andExpect(content().string("Saved"));
        mvc.perform(signed(post("/policy/" + p.getId() + "/ports")))
                .andExpect(content().string(containsString("4444")))
                .andExpect(content().string(containsString("CRITICAL")))
                .andExpect(content().string(containsString("5555")));
        // The /Port page is a plain GET and lists ports across policies.
        mvc.perform(get("/Port").with(user(admin()))).andExpect(content().string(containsString("4444")));
    }

    @Test
    void applicationsAddListAndDelete() throws Exception {
        Policy p = policy();
        mvc.perform(signed(post("/app-control/save")).param("policyId", p.getId().toString()).param("appName", "Chat")
                        .param("fileName", "chat.exe").param("filePath", "C:\\chat").param("action", "BLOCK"))
                .andExpect(content().string("Saved"));
        // A policy id with no policy is rejected with 400.
        mvc.perform(signed(post("/app-control/save")).param("policyId", "-1").param("appName", "x")
                        .param("fileName", "x").param("filePath", "x").param("action", "BLOCK"))
                .andExpect(status().isBadRequest());
        // The greedy leading .* makes replaceAll keep the digits after the last "id": key in the
        // body, which the delete calls then use.
        String id = mvc.perform(signed(post("/exedata/get")).param("policyId", p.getId().toString()))
                .andExpect(jsonPath("$[0].fileName").value("chat.exe"))
                .andReturn().getResponse().getContentAsString().replaceAll(".*\"id\":(\\d+).*", "$1");
        mvc.perform(signed(delete("/app-control/delete/" + id))).andExpect(content().string("Deleted"));
        // Deleting the same id again answers 404 with a fixed message.
        mvc.perform(signed(delete("/app-control/delete/" + id)))
                .andExpect(status().isNotFound()).andExpect(content().string("Entry not found"));
    }

    @Test
    void urlsAddToggleAndDelete() throws Exception {
        Policy p = policy();
        mvc.perform(signed(post("/blocked-url/save")).param("policyId", p.getId().toString()).param("url", "files.example"))
                .andExpect(content().string("Saved"));
        // An unknown policy id is rejected with 400 and a fixed message.
        mvc.perform(signed(post("/blocked-url/save")).param("policyId", "-1").param("url", "x"))
                .andExpect(status().isBadRequest()).andExpect(content().string("Invalid Policy ID"));
        Integer id = blockedUrlRepository.findByPolicy_Id(p.getId()).get(0).getId();
        // The id and the new active state are both path segments; false must show as isActive
        // false in the list below.
        mvc.perform(signed(post("/blocked-url/toggle/" + id + "/false"))).andExpect(content().string("Toggled"));
        mvc.perform(signed(post("/urlpolicy/get")).param("policyId", p.getId().toString()))
                .andExpect(jsonPath("$[0].urlPattern").value("files.example"))
                .andExpect(jsonPath("$[0].isActive").value(false));
        mvc.perform(signed(delete("/blocked-url/delete/" + id))).andExpect(content().string("Deleted"));
        assertThat(blockedUrlRepository.existsById(id)).isFalse();
    }
}
