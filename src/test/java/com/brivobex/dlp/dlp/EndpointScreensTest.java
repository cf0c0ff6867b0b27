/*
 * Exercises the endpoint screens of the console through MockMvc, signed in as the admin user: the
 * overview page and its counter posts, endpoint search, the details page with paging, the
 * blacklist and unblocking, and the activity log and agent version lists. Test data is written
 * straight through repositories with unique hostnames, so assertions on shared tables hold
 * whatever other tests left behind. Counters are checked against the same repository query at
 * request time rather than a fixed number, and the violation counter is checked as a difference
 * before and after one new log.
 */
package com.brivobex.dlp.dlp;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.brivobex.dlp.dlp.entity.ActivityLog;
import com.brivobex.dlp.dlp.entity.AgentVersion;
import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.repository.ActivityLogRepository;
import com.brivobex.dlp.dlp.repository.ActivityTypeRepository;
import com.brivobex.dlp.dlp.repository.AgentVersionRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;
import com.brivobex.dlp.dlp.repository.PolicyRepository;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EndpointScreensTest extends ConsoleTestBase {

    @Autowired
    private EndPontRepository endPontRepository;
    @Autowired
    private ActivityLogRepository activityLogRepository;
    @Autowired
    private ActivityTypeRepository activityTypeRepository;
    @Autowired
    private AgentVersionRepository agentVersionRepository;
    @Autowired
    private PolicyRepository policyRepository;

    /**
     * Appends a dash and the first eight characters of a random UUID; the other test classes reuse
     * it for unique names.
     */
    static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Saves an endpoint with a fixed IP and both timestamps set to now; callers choose hostname,
     * status, OS and blocked flag.
     */
    Endpoints endpoint(String hostname, String status, String os, boolean blocked) {
        Endpoints e = new Endpoints();
        e.setGuid(UUID.randomUUID());
        e.setHostname(hostname);
        e.setIpAddress("10.0.0.1");
        e.setOsVersion(os);
        e.setStatus(status);
        e.setIsblocked(blocked);
        e.setRegisteredAt(new Timestamp(System.currentTimeMillis()));
        e.setLastSeen(new Timestamp(System.currentTimeMillis()));
        return endPontRepository.save(e);
    }

    /**
     * Needs an activity type with code KEYWORD to exist already; if it does not, orElseThrow fails
     * the test here.
     */
    ActivityLog log(Endpoints endpoint, String severity, String data) {
        ActivityLog log = new ActivityLog();
        log.setEndpoint(endpoint);
        log.setActivityType(activityTypeRepository.findByCode("KEYWORD").orElseThrow());
        log.setSeverity(severity);
        log.setSourceApp("agent");
        log.setActivityData(data);
        return activityLogRepository.save(log);
    }

    @Test
    void overviewShowsEndpointsAndCounters() throws Exception {
        String host = unique("overview");
        endpoint(host, "ONLINE", "Windows 11", false);
        mvc.perform(get("/overview").with(user(admin())))
                .andExpect(content().string(containsString(host)))
                .andExpect(content().string(containsString("/js/dashboard.js")));
        mvc.perform(post("/connectedClients").with(user(admin())).with(csrf()))
                .andExpect(content().string(String.valueOf(endPontRepository.countByStatus("ONLINE"))));
        mvc.perform(post("/clientCount").with(user(admin())).with(csrf()))
                .andExpect(content().string(String.valueOf(endPontRepository.count())));
        mvc.perform(post("/activePolicies").with(user(admin())).with(csrf()))
                .andExpect(content().string(String.valueOf(policyRepository.findByActive(true).size())));
        // Today's window runs from midnight to the next midnight; counting before adding one log
        // lets the counter be checked as before + 1.
        int before = activityLogRepository.findAllFromToday(LocalDate.now().atStartOfDay(),
                LocalDate.now().plusDays(1).atStartOfDay()).size();
        log(endpoint(unique("violator"), "ONLINE", "Linux", false), "HIGH", "today");
        mvc.perform(post("/violationsToday").with(user(admin())).with(csrf()))
                .andExpect(content().string(String.valueOf(before + 1)));
    }

    @Test
    void endpointSearchFiltersByKeywordStatusAndOs() throws Exception {
        String tag = unique("search");
        endpoint(tag + "-win", "ONLINE", "Windows 11", false);
        endpoint(tag + "-lin", "OFFLINE", "Ubuntu 24.04", false);
        // The keyword narrows the list to this test's two hosts and status OFFLINE leaves only the
        // Linux one, so exactly one client is expected.
        mvc.perform(get("/endpoint").param("keyword", tag).param("status", "OFFLINE").with(user(admin())))
                .andExpect(model().attribute("clients", hasSize(1)))
                .andExpect(content().string(containsString(tag + "-lin")))
                .andExpect(content().string(not(containsString(tag + "-win"))));
        // OS type Windows must match the Windows 11 host, so the OS filter does not require an
        // exact value.
        mvc.perform(get("/endpoint").param("keyword", tag).param("osType", "Windows").with(user(admin())))
                .andExpect(content().string(containsString(tag + "-win")))
                .andExpect(content().string(not(containsString(tag + "-lin"))));
    }

    @Test
    void detailsCountAndPageTheActivityLogs() throws Exception {
        Endpoints e = endpoint(unique("details"), "ONLINE", "Windows", false);
        // Eleven logs with one CRITICAL: with ten per page, page 0 holds ten and page 1 holds one,
        // giving two pages.
        for (int i = 0; i < 11; i++) {
            log(e, i == 0 ? "CRITICAL" : "LOW", "log " + i);
        }
        mvc.perform(post("/endpoint/details").param("id", e.getId().toString()).with(user(admin())).with(csrf()))
                .andExpect(model().attribute("totalViolations", 11L))
                .andExpect(model().attribute("totalPages", 2))
                .andExpect(model().attribute("activityLogs", hasSize(10)))
                .andExpect(content().string(containsString(e.getHostname())));
        // Page 1 is the second page, so it holds the single remaining log, while the critical and
        // info counts still cover all eleven logs, the ten LOW ones counting as info.
        mvc.perform(post("/endpoint/details").param("id", e.getId().toString()).param("page", "1")
                        .with(user(admin())).with(csrf()))
                .andExpect(model().attribute("activityLogs", hasSize(1)))
                .andExpect(model().attribute("criticalCount", 1L))
                .andExpect(model().attribute("infoCount", 10L));
    }

    @Test
    void blacklistListsAndUnblocks() throws Exception {
        Endpoints blocked = endpoint(unique("blocked"), "OFFLINE", "Windows", true);
        // A large page size keeps the new blocked device on the first page however many blocked
        // devices already exist.
        mvc.perform(get("/blacklisteddevices").param("size", "1000").with(user(admin())))
                .andExpect(content().string(containsString(blocked.getHostname())));
        mvc.perform(post("/unblock-device").param("id", blocked.getId().toString()).with(user(admin())).with(csrf()))
                .andExpect(status().isOk());
        mvc.perform(get("/blacklisteddevices").param("size", "1000").with(user(admin())))
                .andExpect(content().string(not(containsString(blocked.getHostname()))));
        // An id with no device answers 404 with a fixed message rather than an error page.
        mvc.perform(post("/unblock-device").param("id", "-1").with(user(admin())).with(csrf()))
                .andExpect(status().isNotFound()).andExpect(content().string("Device not found."));
    }

    @Test
    void activityLogsAndAgentVersionsList() throws Exception {
        Endpoints e = endpoint(unique("logged"), "ONLINE", "Windows", false);
        String data = unique("payload");
        log(e, "MEDIUM", data);
        mvc.perform(get("/activity_logs").with(user(admin())))
                .andExpect(content().string(containsString(data)))
                .andExpect(content().string(containsString(e.getHostname())))
                .andExpect(content().string(containsString("KEYWORD")));

        // The release date is a year ahead, and the version string is unique, so the keyword
        // search finds exactly this one.
        AgentVersion v = new AgentVersion();
        v.setVersion(unique("9.9"));
        v.setReleaseDate(LocalDate.now().plusYears(1));
        agentVersionRepository.save(v);
        mvc.perform(get("/agentversions").param("keyword", v.getVersion()).with(user(admin())))
                .andExpect(model().attribute("versions", hasSize(1)))
                .andExpect(content().string(containsString(v.getVersion())));
    }
}
