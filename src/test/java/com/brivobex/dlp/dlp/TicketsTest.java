/*
 * Drives the ticket endpoints end to end through MockMvc and checks their effects against the
 * repositories. Tickets are raised as multipart requests: ticketPart supplies the JSON "ticket"
 * part, and FILE is an optional "attachments" part. Each test then finds the saved row by its
 * generated subject and uses that row's id for the follow-up calls. Routes under /api are called
 * without a user, while console routes carry the admin() principal and, for POSTs, a CSRF token.
 * Expected counts are read from the repositories at test time, so the checks do not depend on how
 * many tickets the shared database already holds.
 */
package com.brivobex.dlp.dlp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.entity.ClientSubscription;
import com.brivobex.dlp.dlp.entity.SubscriptionPlan;
import com.brivobex.dlp.dlp.entity.Ticket;
import com.brivobex.dlp.dlp.repository.ClientRepository;
import com.brivobex.dlp.dlp.repository.ClientSubscriptionRepository;
import com.brivobex.dlp.dlp.repository.SubscriptionPlanRepository;
import com.brivobex.dlp.dlp.repository.TicketRepository;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The names mvc, admin() and userRepository are not declared here, so they come from
 * ConsoleTestBase or its supertypes.
 */
class TicketsTest extends ConsoleTestBase {

    /**
     * These repositories seed rows directly and compute expected values independently of the
     * endpoints under test.
     */
    @Autowired
    private ClientRepository clientRepository;
    @Autowired
    private TicketRepository ticketRepository;
    @Autowired
    private SubscriptionPlanRepository planRepository;
    @Autowired
    private ClientSubscriptionRepository subscriptionRepository;

    /**
     * Builds the multipart part named "ticket" that holds the JSON as UTF-8 bytes, typed
     * application/json and with an empty original filename, unlike FILE, which carries a name.
     */
    static MockMultipartFile ticketPart(String json) {
        return new MockMultipartFile("ticket", "", MediaType.APPLICATION_JSON_VALUE, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A shared upload under the part name "attachments". Its filename and text are what later
     * checks expect back as filename and as base64Data.
     */
    static final MockMultipartFile FILE = new MockMultipartFile("attachments", "log.txt", "text/plain",
            "attached text".getBytes(StandardCharsets.UTF_8));

    @Test
    void helpdeskRaisesListsOpensAndComments() throws Exception {
        // Client 1 must already exist, since orElseThrow fails the test otherwise.
        Client client = clientRepository.findById(1L).orElseThrow();
        String subject = EndpointScreensTest.unique("helpdesk");
        // Raising a ticket through the public route with a real client gid must yield an open
        // ticket that carries the uploaded filename.
        mvc.perform(multipart("/api/tickets/save").file(FILE).file(ticketPart("{\"subject\":\"" + subject
                        + "\",\"description\":\"d\",\"priority\":\"high\",\"client\":\"" + client.getGid() + "\"}")))
                .andExpect(jsonPath("$.status").value("open"))
                .andExpect(jsonPath("$.attachments[0].filename").value("log.txt"));
        // A random UUID matches no client, so the same route must answer 400.
        mvc.perform(multipart("/api/tickets/save").file(ticketPart("{\"subject\":\"x\",\"priority\":\"low\",\"client\":\""
                        + UUID.randomUUID() + "\"}")))
                .andExpect(status().isBadRequest());

        // With a page size of 1, the page total must equal this client's ticket count (for
        // example, 3 tickets gives totalPages 3), and the model's gid must be client 1's gid as a
        // string.
        int count = ticketRepository.findByClient_Gid(client.getGid()).size();
        mvc.perform(get("/helpdesk").param("size", "1").with(user(admin())))
                .andExpect(model().attribute("totalPages", count))
                .andExpect(model().attribute("gid", client.getGid().toString()));
        // A page size of 1000 is relied on to hold the new ticket in the Tickets attribute.
        mvc.perform(get("/helpdesk").param("size", "1000").with(user(admin())))
                .andExpect(model().attribute("Tickets", hasItem(hasProperty("subject", is(subject)))));

        // Takes the first ticket whose subject contains the generated string, which relies on no
        // other subject containing it.
        Ticket ticket = ticketRepository.findBySubjectContainingIgnoreCase(subject).get(0);
        // A console comment needs the admin principal and a CSRF token, while the client-side
        // comment below identifies its author by gid instead.
        mvc.perform(post("/tickets/" + ticket.getTicketId() + "/comments").param("text", "from the console")
                        .with(user(admin())).with(csrf()))
                .andExpect(status().isOk());
        mvc.perform(post("/api/tickets/" + ticket.getTicketId() + "/comments").param("text", "from the client")
                        .param("gid", client.getGid().toString()))
                .andExpect(status().isOk());
        // Reading the ticket back checks the stored priority, the attachment as base64 of the
        // uploaded bytes, and the two comments attributed to the admin and to the client by name,
        // in either order.
        mvc.perform(get("/tickets/" + ticket.getTicketId()).with(user(admin())))
                .andExpect(jsonPath("$.subject").value(subject))
                .andExpect(jsonPath("$.priority").value("high"))
                .andExpect(jsonPath("$.attachments[0].base64Data")
                        .value(Base64.getEncoder().encodeToString("attached text".getBytes(StandardCharsets.UTF_8))))
                .andExpect(jsonPath("$.comments[*].commenterName",
                        containsInAnyOrder("Admin User", client.getClientName())));
    }

    @Test
    void aTicketWithNoAssigneeOpensAndLists() throws Exception {
        Client client = clientRepository.findById(1L).orElseThrow();
        // Saved straight through the repository without setAssignedTo, so the read routes must
        // handle a ticket with no assignee.
        Ticket ticket = new Ticket();
        ticket.setSubject(EndpointScreensTest.unique("unassigned"));
        ticket.setStatus("open");
        ticket.setPriority("low");
        ticket.setClient(client);
        ticket.setCreatedAt(LocalDateTime.now());
        ticket = ticketRepository.save(ticket);
        // The missing assignee must come back as JSON null.
        mvc.perform(get("/api/tickets/" + ticket.getTicketId()))
                .andExpect(jsonPath("$.subject").value(ticket.getSubject())).andExpect(jsonPath("$.assigned").value(nullValue()));
        mvc.perform(get("/api/tickets/by-client/" + client.getGid()))
                .andExpect(jsonPath("$[*].subject", hasItem(ticket.getSubject())));
    }

    @Test
    void deskRaisesCountsAndChangesTickets() throws Exception {
        String subject = EndpointScreensTest.unique("desk");
        // The console save route takes client and assignee as id strings, 1 for both here.
        mvc.perform(multipart("/tickets/save").file(FILE).file(ticketPart("{\"subject\":\"" + subject
                        + "\",\"description\":\"d\",\"priority\":\"low\",\"status\":\"open\",\"client\":\"1\",\"assignedTo\":\"1\"}"))
                        .with(user(admin())).with(csrf()))
                .andExpect(jsonPath("$.subject").value(subject));
        Ticket ticket = ticketRepository.findBySubjectContainingIgnoreCase(subject).get(0);

        // Counted after the save, so the new ticket is included.
        long open = ticketRepository.findByStatus("open").size();
        // The dashboard total is expected as an int, although count() returns a long. The page
        // must show the ticket id zero-padded to six digits, so 42 appears as 000042.
        mvc.perform(get("/ticketDashboard").with(user(admin())))
                .andExpect(model().attribute("totalCount", (int) ticketRepository.count()))
                .andExpect(model().attribute("statusCount", hasEntry("open", open)))
                .andExpect(content().string(containsString(String.format("%06d", ticket.getTicketId()))));
        mvc.perform(get("/api/statusCount").with(user(admin()))).andExpect(jsonPath("$.open").value(open));
        mvc.perform(get("/api/priorityCount").with(user(admin())))
                .andExpect(jsonPath("$.low").value(ticketRepository.findByPriority("low").size()));

        // These three POSTs assert nothing themselves; their effect is checked on the reloaded
        // entity below.
        mvc.perform(post("/tickets/" + ticket.getTicketId() + "/status").param("status", "closed").with(user(admin())).with(csrf()));
        mvc.perform(post("/tickets/" + ticket.getTicketId() + "/ticketPriority").param("Priority", "high").with(user(admin())).with(csrf()));
        // Uses the highest user id as the new assignee. If that id is 1, the final check still
        // passes, since it only compares against this id.
        Long other = userRepository.findAll().stream().map(u -> u.getId()).max(Comparator.naturalOrder()).orElseThrow();
        mvc.perform(post("/tickets/" + ticket.getTicketId() + "/assignusers").param("assignusers", other.toString())
                .with(user(admin())).with(csrf()));
        // Reloads the ticket from the repository to see what the three POSTs persisted.
        Ticket changed = ticketRepository.findById(ticket.getTicketId()).orElseThrow();
        assertThat(changed.getStatus()).isEqualTo("closed");
        assertThat(changed.getPriority()).isEqualTo("high");
        assertThat(changed.getAssignedTo().getId()).isEqualTo(other);
    }

    @Test
    void subscriptionsAreInactiveOnceTheEndDateHasPassed() throws Exception {
        // A fresh client means the subscription list holds only the two rows created below.
        Client client = new Client();
        client.setClientName("subscriber");
        client = clientRepository.save(client);
        SubscriptionPlan plan = new SubscriptionPlan();
        plan.setPlanName("Yearly");
        plan = planRepository.save(plan);
        // Both rows are stored ACTIVE, one ending yesterday and one ending today. The endpoint
        // must report the first as INACTIVE and keep the second ACTIVE, so the end day itself
        // still counts as active.
        for (LocalDate end : new LocalDate[] {LocalDate.now().minusDays(1), LocalDate.now()}) {
            ClientSubscription sub = new ClientSubscription();
            sub.setClient(client);
            sub.setPlan(plan);
            sub.setStatus("ACTIVE");
            sub.setEndDate(end);
            subscriptionRepository.save(sub);
        }
        String answer = mvc.perform(get("/api/SubscriptionService/" + client.getGid()))
                .andExpect(jsonPath("$[*].plan.planName", everyItem(is("Yearly"))))
                .andReturn().getResponse().getContentAsString();
        // Both values must appear somewhere in the body, without tying either one to a particular
        // row or order.
        assertThat(answer.lines().collect(Collectors.joining())).contains("\"isActive\":\"INACTIVE\"", "\"isActive\":\"ACTIVE\"");
    }
}
