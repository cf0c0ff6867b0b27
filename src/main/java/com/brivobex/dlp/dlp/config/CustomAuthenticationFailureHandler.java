/*
 * Sends failed form logins back to the login page with a query flag that tells the view which
 * message to show. A locked account gets error2 and every other failure gets error1. Only the
 * locked case is logged, with the submitted username parameter.
 */
package com.brivobex.dlp.dlp.config;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

public class CustomAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {

 private static final Logger LOGGER = LogManager.getLogger(CustomAuthenticationFailureHandler.class);

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
                                        AuthenticationException exception) throws IOException, ServletException {

        // Spring Security raises LockedException when the loaded user reports it is not
        // account-non-locked; testing it first keeps that case apart from bad credentials.
        if (exception instanceof LockedException) {
            LOGGER.error("Account is locked: {}",request.getParameter("username"));
            getRedirectStrategy().sendRedirect(request, response, "/auth/login?error2");
        } else {
            getRedirectStrategy().sendRedirect(request, response, "/auth/login?error1");
        }
    }
}
