/*
 * Configures Spring Security for the web console. It sets which paths are public, form login with
 * a custom failure handler, GET-based logout, session-stored CSRF tokens and a per-user session
 * limit. Passwords are checked with BCrypt against the injected UserDetailsService. The activation
 * filter is placed after the username-password filter, so any login attempt in a request has been
 * processed before that filter sees it.
 */
package com.brivobex.dlp.dlp.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Configuration
@EnableWebSecurity
public class SpringSecurity {

    @Autowired
    private UserDetailsService userDetailsService;

    @Autowired
    private CustomLogoutSuccessHandler customLogoutSuccessHandler;
    @Autowired
    private ActivationCheckFilter activationCheckFilter;

    /**
     * Stored password hashes must be BCrypt strings; encoding the same password twice gives
     * different salted hashes, so compare with matches, not equality.
     */
    @Bean
    public static PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    /**
     * The registry tracks live sessions so that the concurrent-session limit in the filter chain
     * can count and expire them.
     */
    @Bean
    public SessionRegistry sessionRegistry() {
        return new SessionRegistryImpl();
    }

    @Bean
    SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        http
                .authorizeHttpRequests(authorize -> authorize
                        .requestMatchers("/assets/**", "/login", "/css/**", "/js/**", "/images/**", "/fonts/**"
                                , "/design/theme/**", "/index/**", "/web/**", "/ws/**",
                                "/Endpoint/stream","/violation/stream", "/api/monitorapps", "/api/monitorports", "/api/blockedurls",
                                "/api/currentpolicy", "/api/keywords", "/api/tickets/**", "/api/SubscriptionService/**","/subscription/expired")
                        .permitAll()
                        .requestMatchers("/auth/login/**").permitAll()
                        .requestMatchers("/auth/**").authenticated()
                        .requestMatchers("/admin/**").hasRole("ADMIN")
                        .anyRequest().authenticated()
                )
                .formLogin(form -> form
                        .loginPage("/auth/login").permitAll()
                        .defaultSuccessUrl("/auth/home/dashboard", true)
                        .failureHandler(new CustomAuthenticationFailureHandler())
                )

                .logout(logout -> logout
                        .invalidateHttpSession(true)
                        .clearAuthentication(true)
                        .logoutRequestMatcher(new AntPathRequestMatcher("/logout", "GET"))
                        .logoutSuccessHandler(customLogoutSuccessHandler)
                )
                .csrf(csrf -> csrf
                        .csrfTokenRepository(csrfTokenRepository())
                        .ignoringRequestMatchers(new AntPathRequestMatcher("/logout", "GET"), new AntPathRequestMatcher("/api/**"))

                )
                .sessionManagement(session -> session
                        .maximumSessions(100).expiredUrl("/web")
                        .sessionRegistry(sessionRegistry())

                ) .addFilterAfter(activationCheckFilter, UsernamePasswordAuthenticationFilter.class);

        return http.build();
    }


    @Bean
    CsrfTokenRepository csrfTokenRepository() {
        // Tokens live in the HTTP session, so a new session needs a new token; script callers send
        // it in the X-CSRF-TOKEN header.
        HttpSessionCsrfTokenRepository repository = new HttpSessionCsrfTokenRepository();
        repository.setHeaderName("X-CSRF-TOKEN");
        return repository;
    }

    /**
     * Hands the user lookup and the BCrypt encoder to the global authentication manager that form
     * login uses.
     */
    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
        auth.userDetailsService(userDetailsService)
                .passwordEncoder(passwordEncoder());
    }
}
