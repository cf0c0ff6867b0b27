/*
 * Redirects a signed-in user to the subscription-expired page while ActivationStatus reports the
 * subscription inactive. Anonymous requests and requests under a fixed set of path prefixes pass
 * through unchanged. The filter reads the Authentication from the security context, so it only
 * acts when it runs after the filter that fills that context.
 */
package com.brivobex.dlp.dlp.config;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/** Sends a signed-in user to /subscription/expired while the subscription is not active. */
@Component
public class ActivationCheckFilter extends OncePerRequestFilter {

    /**
     * Matched with startsWith after the context path is removed, so "/css/" lets "/css/app.css"
     * through; the redirect target is listed here so the redirect cannot loop.
     */
    private static final String[] OPEN_PATHS = {"/subscription/expired", "/logout", "/css/", "/js/", "/images/",
            "/fonts/", "/assets/", "/design/theme/", "/favicon.ico"};

    @Autowired
    private ActivationStatus activationStatus;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // Spring Security marks anonymous tokens as authenticated, so they are excluded
        // explicitly.
        boolean signedIn = auth != null && auth.isAuthenticated() && !(auth instanceof AnonymousAuthenticationToken);
        // With context path "/app" and URI "/app/js/x.js" this yields "/js/x.js", which is the
        // form OPEN_PATHS compares against.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        boolean openPath = Arrays.stream(OPEN_PATHS).anyMatch(path::startsWith);
        // Short-circuit order means activationStatus is only asked for signed-in requests on paths
        // that are not open.
        if (signedIn && !openPath && !activationStatus.isActive()) {
            response.sendRedirect(request.getContextPath() + "/subscription/expired");
            // Returning here stops the chain, so no controller runs for the redirected request.
            return;
        }
        chain.doFilter(request, response);
    }
}
