/*
 * Shows the signed-in user's profile inside the dashboard shell. The user is looked up by email
 * using the authentication name, so login names must match stored email addresses. When no row
 * matches, the user is redirected to the login page with an error flag.
 */
package com.brivobex.dlp.dlp.controller;

import com.brivobex.dlp.dlp.entity.UserDetails;
import com.brivobex.dlp.dlp.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

@Controller

public class ProfileController {

    private final UserRepository userDetailsRepository;

    public ProfileController(UserRepository userDetailsRepository) {
        this.userDetailsRepository = userDetailsRepository;
    }

    @GetMapping("/profile")
    public String viewProfile(Model model) {
        // getAuthentication is expected to be non-null here because /profile falls under the
        // anyRequest().authenticated() rule.
        String username = SecurityContextHolder.getContext().getAuthentication().getName();
        UserDetails user = userDetailsRepository.findByEmail(username);
        if (user == null) {
            return "redirect:/login?error=notfound";
        }
        model.addAttribute("user", user);
        List<String> jslist = new ArrayList<>();
        jslist.add("profile.js");
        model.addAttribute("jslist", jslist);
        model.addAttribute("fragmentname", "profile");
        return "dashboard/index";
    }
}
