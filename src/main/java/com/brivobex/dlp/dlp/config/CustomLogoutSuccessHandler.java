/*
 * After a successful logout, sends the browser to the login page with a logout flag in the query
 * string, keeping the application's context path in front.
 */
package com.brivobex.dlp.dlp.config;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class CustomLogoutSuccessHandler implements LogoutSuccessHandler {

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response,
                                Authentication authentication) throws IOException {
        // The context path prefix keeps the redirect correct under a sub-path deployment; the
        // logout parameter has no value and only its presence matters.
        response.sendRedirect(request.getContextPath() + "/auth/login?logout");
    }
}
