/*
 * Subclasses get MockMvc, the user repository and a mocked ActivationStatus that reports active
 * before each test; a test that needs the inactive path restubs it inside the test body, after
 * this setup has run.
 */
package com.brivobex.dlp.dlp;

import static org.mockito.Mockito.when;

import com.brivobex.dlp.dlp.config.ActivationStatus;
import com.brivobex.dlp.dlp.entity.UserDetails;
import com.brivobex.dlp.dlp.repository.UserRepository;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;

/** One application context for all tests: the test database, a fixed port, and the test's own activation answer. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "spring.datasource.url=jdbc:postgresql://127.0.0.1:5432/dlp_test",
        "server.port=18081",
        "uploadDir=${java.io.tmpdir}"})
@AutoConfigureMockMvc
public abstract class ConsoleTestBase {

    // Must equal the server.port property so real HTTP and WebSocket clients reach the running
    // server.
    protected static final int PORT = 18081;

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected UserRepository userRepository;

    @MockitoBean
    protected ActivationStatus activationStatus;

    @BeforeEach
    void subscriptionActive() {
        when(activationStatus.isActive()).thenReturn(true);
    }

    // Looks up the seeded admin account so requests can run as it via user(...); that row must
    // already exist in the test database.
    protected UserDetails admin() {
        return userRepository.findByEmail("admin@dlp.local");
    }
}
