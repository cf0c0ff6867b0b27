/*
 * Serves the login and landing pages, the dashboard shell and small POST endpoints that return
 * counts as the response body. The login entry points redirect users who are already authenticated
 * to the dashboard. The expired-subscription page is shown only to a logged-in user whose
 * activation check fails. Dashboard views all render dashboard/index, choosing a fragment and a
 * script list through model attributes.
 */
package com.brivobex.dlp.dlp.controller;

import com.brivobex.dlp.dlp.config.ActivationStatus;
import com.brivobex.dlp.dlp.repository.ActivityLogRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;
import com.brivobex.dlp.dlp.repository.PolicyRepository;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DashboardController {

    @Autowired
    private EndPontRepository endPontRepository;
    @Autowired
    private PolicyRepository policyRepository;
    @Autowired
    private ActivityLogRepository activityLogRepository;
    @Autowired
    private ActivationStatus activationStatus;


    /**
     * The security rules make /subscription/expired public, so this method checks login itself.
     * Anonymous callers get 401, and a user whose subscription turns out to be active is sent to
     * the dashboard. Returning null after writing the response stops view rendering.
     */
    @GetMapping("/subscription/expired")
    public String subscriptionExpired(HttpServletResponse response) throws IOException {

        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // Any String principal, not only "anonymousUser", is treated as logged out here.
        boolean isLoggedIn = auth != null && auth.isAuthenticated() && !(auth.getPrincipal() instanceof String);

        if (!isLoggedIn) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return null;
        }

        // isActive calls the remote activation service on every request to this page.
        if (activationStatus.isActive()) {
            response.sendRedirect("/auth/home/dashboard");
            return null;
        }
        return "expired";
    }


    @GetMapping("/login")
    public String login() {
        if (isLoggedIn()) {
            return "redirect:/auth/home/dashboard";
        }
        return "login";
    }

    @GetMapping("/")
    public String indexpage() {
        if (isLoggedIn()) {
            return "redirect:/auth/home/dashboard";
        }
        return "login";
    }
    @GetMapping("/auth/login")
    public String auth() {
        if (isLoggedIn()) {
            return "redirect:/auth/home/dashboard";
        }
        return "login";
    }

    /**
     * The anonymous filter installs a token that reports authenticated with the principal
     * "anonymousUser", so isAuthenticated alone cannot tell a visitor from a signed-in user.
     */
    private boolean isLoggedIn() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication != null && authentication.isAuthenticated() &&
                !(authentication.getPrincipal() instanceof String &&
                        authentication.getPrincipal().equals("anonymousUser"));
    }


    @GetMapping("auth/home/dashboard")
    public String dashboard(Model model) {
        List<String> jslist = new ArrayList<>();
        jslist.add("dashboard.js");
        model.addAttribute("jslist", jslist);
        // Builds the same model as overview(): the fragment name, the script list and every
        // endpoint row.
        model.addAttribute("fragmentname", "overview");
        model.addAttribute("clients", endPontRepository.findAll());
        return "dashboard/index";
    }

    @GetMapping("/overview")
    public String overview(Model model) {
        List<String> jslist = new ArrayList<>();
        jslist.add("dashboard.js");
        model.addAttribute("jslist", jslist);
        model.addAttribute("fragmentname", "overview");
        model.addAttribute("clients", endPontRepository.findAll());
        return "dashboard/index";
    }

    @PostMapping("/connectedClients")
    @ResponseBody
    public Object connectedClients(Model model) {
        // The count is taken by loading every ONLINE endpoint and using the list size.
        return endPontRepository.findByStatus("ONLINE").size();
    }

    @PostMapping("/clientCount")
    @ResponseBody
    public Object clientCount(Model model) {
        return endPontRepository.findAll().size();
    }

    @PostMapping("/activePolicies")
    @ResponseBody
    public Object activePolicies(Model model) {
        return policyRepository.findByActive(true).size();
    }



    /**
     * "Today" uses the server's default time zone, and the count is the size of the full list
     * fetched for that window.
     */
    @PostMapping("/violationsToday")
    @ResponseBody
    public int violationsToday() {
        LocalDateTime start = LocalDateTime.now().toLocalDate().atStartOfDay(); // today 00:00:00
        LocalDateTime end = start.plusDays(1).minusNanos(1); // today 23:59:59.999999999

        return activityLogRepository.findAllFromToday(start, end).size();
    }
}
