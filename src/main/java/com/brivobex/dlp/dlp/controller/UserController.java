/*
 * Serves the role and user admin pages under /roles. The GET handlers read from the role and user
 * repositories and render the shared dashboard/index view, choosing its content through the
 * fragmentname attribute and a jslist of scripts. The POST handler saves a new role and then
 * redirects to the role list.
 */
package com.brivobex.dlp.dlp.controller;

import com.brivobex.dlp.dlp.entity.MasterRoles;
import com.brivobex.dlp.dlp.entity.UserDetails;
import com.brivobex.dlp.dlp.repository.RoleRepository;
import com.brivobex.dlp.dlp.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/roles")
public class UserController {

    @Autowired
    private RoleRepository masterRolesRepository;
    
    @Autowired
    private UserRepository userDetailsRepository;
    
    /**
     * page is zero-based and size defaults to 5. PageRequest.of rejects a negative page or a size
     * below 1 with an IllegalArgumentException, so such query values make the request fail.
     */
    @GetMapping("/user/list")
    public String listUsers(Model model, @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "5") int size) {
        // Pagination: Get page information
        Pageable pageable = PageRequest.of(page, size);
        // For page=2 and size=5 the query returns rows 10 to 14. A page past the end gives an
        // empty content list, not an error.
        Page<UserDetails> userPage = userDetailsRepository.findAll(pageable);
        
        // Add attributes to model
        model.addAttribute("usersPage", userPage);  // Paginated user data
        model.addAttribute("currentPage", page);  // Current page number
        // With 12 users and size 5 this is 3, and it is 0 when no users exist.
        model.addAttribute("totalPages", userPage.getTotalPages());  // Total pages available
        
        // Other view attributes
        List<String> jslist = new ArrayList<>();
        jslist.add("dashboard.js");
        model.addAttribute("jslist", jslist);
        model.addAttribute("fragmentname", "userlist");
        
        return "dashboard/index";
    }

    // List all roles
    @GetMapping("/list")
    public String listRoles(Model model) {
        try {
            List<MasterRoles> roles = masterRolesRepository.findAll();
            model.addAttribute("roles", roles);
            List<String> jslist = new ArrayList<>();
            jslist.add("dashboard.js");
            model.addAttribute("jslist", jslist);
            model.addAttribute("fragmentname", "roles");
        } catch (Exception e) {
            System.err.println("Error fetching roles: " + e.getMessage());
            e.printStackTrace();
            model.addAttribute("errorMessage", "Unable to fetch roles. Please try again later.");
        }
        return "dashboard/index";
    }

    // Add role programmatically
    @PostMapping("/add")
    public String addRole(@RequestParam String roleName) {
        MasterRoles newRole = new MasterRoles();
        newRole.setRoleName(roleName);
        // A fresh random gid is drawn on each call, independent of roleName.
        newRole.setGid(UUID.randomUUID());
        masterRolesRepository.save(newRole);
        // Redirecting makes the browser load the list with a GET, so reloading the page does not
        // resubmit the POST.
        return "redirect:/roles/list"; // Redirect back to the list of roles
    }
}
