/*
 * Exercises the user list, the profile page and role creation as the admin() principal, asserting
 * on rendered page text and redirects.
 */
package com.brivobex.dlp.dlp;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.brivobex.dlp.dlp.entity.UserDetails;

import org.junit.jupiter.api.Test;

class UsersAndProfileTest extends ConsoleTestBase {

    @Test
    void usersListAndProfile() throws Exception {
        // A page size of 1000 is relied on to put the admin account's email on the page.
        mvc.perform(get("/roles/user/list").param("size", "1000").with(user(admin())))
                .andExpect(content().string(containsString("admin@dlp.local")));
        mvc.perform(get("/profile").with(user(admin())))
                .andExpect(content().string(containsString("Admin User")));

        // A principal whose email has no stored account must be redirected to the login page with
        // error=notfound instead of seeing a profile.
        UserDetails stranger = new UserDetails();
        stranger.setEmail("nobody@dlp.local");
        stranger.setPassword("x");
        mvc.perform(get("/profile").with(user(stranger))).andExpect(redirectedUrl("/login?error=notfound"));
    }

    @Test
    void addedRoleShowsInTheList() throws Exception {
        String role = EndpointScreensTest.unique("AUDITOR");
        // Adding a role redirects to the role list, which must then show both the new role and the
        // existing ADMIN role.
        mvc.perform(post("/roles/add").param("roleName", role).with(user(admin())).with(csrf()))
                .andExpect(redirectedUrl("/roles/list"));
        mvc.perform(get("/roles/list").with(user(admin())))
                .andExpect(content().string(containsString(role)))
                .andExpect(content().string(containsString("ADMIN")));
    }
}
