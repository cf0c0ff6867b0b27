/*
 * Checks sign-in and sign-out, which APIs are open without a session, and the subscription gate
 * that sends signed-in users to an expired page while ActivationStatus reports inactive. The last
 * test builds a real ActivationStatus outside Spring, points it at a local HTTP server and changes
 * that server's answer between calls to see how isActive reads the response.
 */
package com.brivobex.dlp.dlp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.when;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.brivobex.dlp.dlp.config.ActivationStatus;
import com.brivobex.dlp.dlp.entity.UserDetails;
import com.brivobex.dlp.dlp.repository.ClientRepository;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.util.ReflectionTestUtils;

class SignInAndGateTest extends ConsoleTestBase {

    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private ClientRepository clientRepository;

    @Test
    void signInChecksPasswordAndLock() throws Exception {
        // Success, a wrong password and a locked account each lead to a different redirect, so the
        // login page can tell the cases apart.
        mvc.perform(formLogin("/auth/login").user("admin@dlp.local").password("admin123"))
                .andExpect(redirectedUrl("/auth/home/dashboard")).andExpect(authenticated());
        mvc.perform(formLogin("/auth/login").user("admin@dlp.local").password("wrong"))
                .andExpect(redirectedUrl("/auth/login?error1")).andExpect(unauthenticated());

        // The password is stored encoded and matches, so only the lock flag can cause the refusal.
        UserDetails locked = new UserDetails();
        locked.setEmail("locked-" + UUID.randomUUID() + "@dlp.local");
        locked.setPassword(passwordEncoder.encode("secret"));
        locked.setLocked(true);
        userRepository.save(locked);
        mvc.perform(formLogin("/auth/login").user(locked.getEmail()).password("secret"))
                .andExpect(redirectedUrl("/auth/login?error2")).andExpect(unauthenticated());
    }

    @Test
    void onlyTheAgentTicketAndSubscriptionApisAreOpenWithoutSignIn() throws Exception {
        // statusCount needs a session and redirects to login, while the two UUID-keyed APIs answer
        // 200 without one, even for ids that do not exist.
        mvc.perform(get("/api/statusCount")).andExpect(redirectedUrlPattern("**/auth/login"));
        mvc.perform(get("/api/SubscriptionService/" + UUID.randomUUID())).andExpect(status().isOk());
        mvc.perform(get("/api/tickets/by-client/" + UUID.randomUUID())).andExpect(status().isOk());
    }

    @Test
    void signOutReturnsToLogin() throws Exception {
        mvc.perform(get("/logout").with(user(admin())))
                .andExpect(redirectedUrl("/auth/login?logout")).andExpect(unauthenticated());
    }

    @Test
    void gateSendsSignedInUserToExpiredUntilActive() throws Exception {
        // Overrides the base class stub for this test only.
        when(activationStatus.isActive()).thenReturn(false);
        mvc.perform(get("/auth/home/dashboard").with(user(admin())))
                .andExpect(redirectedUrl("/subscription/expired"));
        mvc.perform(get("/subscription/expired").with(user(admin()))).andExpect(view().name("expired"));

        when(activationStatus.isActive()).thenReturn(true);
        // Once active again, the expired page sends the user back to the dashboard.
        mvc.perform(get("/subscription/expired").with(user(admin())))
                .andExpect(redirectedUrl("/auth/home/dashboard"));
    }

    @Test
    void activeOnlyForAnActiveSubscriptionInTheAnswer() throws Exception {
        // Locals captured by a lambda must be effectively final, so single-element arrays let the
        // handler read values the test changes after the server starts.
        String[] answer = new String[1];
        int[] status = new int[1];
        // Port 0 lets the system choose a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ActivationStatus real = new ActivationStatus();
            // Set by reflection because this instance is not built by Spring.
            ReflectionTestUtils.setField(real, "clientRepository", clientRepository);
            ReflectionTestUtils.setField(real, "activationurl",
                    "http://localhost:" + server.getAddress().getPort() + "/activation/");

            status[0] = 200;
            // One entry whose isActive is active is expected to be enough, even though another
            // entry is INACTIVE.
            answer[0] = "[{\"isActive\":\"INACTIVE\"},{\"isActive\":\"active\"}]";
            assertThat(real.isActive()).isTrue();
            // Neither entry is active, one lacking the field, so the answer is expected to be
            // false.
            answer[0] = "[{\"isActive\":\"INACTIVE\"},{}]";
            assertThat(real.isActive()).isFalse();
            // A non-200 status with an error body is expected to read as inactive.
            status[0] = 403;
            answer[0] = "{\"error\":\"refused\"}";
            assertThat(real.isActive()).isFalse();
        } finally {
            // In finally so the server stops even when an assertion fails; 0 means no delay.
            server.stop(0);
        }
    }
}
