/*
 * JPA entity for core.users that also acts as the Spring Security principal. getUsername returns
 * the email, isAccountNonLocked inverts locked, and getAuthorities turns the single role into at
 * most one authority. The remaining checks in the interface, such as account expiry, credential
 * expiry and enabled, are not overridden in this class.
 */
package com.brivobex.dlp.dlp.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/** A console user; also the signed-in principal, named by its email. */
@Entity
@Getter
@Setter
@Table(name = "users", schema = "core")
public class UserDetails implements org.springframework.security.core.userdetails.UserDetails {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A random UUID is assigned at construction and replaced by the stored value on load.
     */
    @Column(name = "gid", nullable = false, unique = true)
    private UUID gid = UUID.randomUUID();

    @Column(name = "first_name")
    private String firstName;

    @Column(name = "last_name")
    private String lastName;

    /**
     * Unique and required because it is the username Spring Security looks users up by.
     */
    @Column(name = "email", nullable = false, unique = true)
    private String email;

    @Column(name = "password", nullable = false)
    private String password;

    /**
     * A primitive boolean, so a new user starts unlocked.
     */
    @Column(name = "locked")
    private boolean locked;

    @ManyToOne
    @JoinColumn(name = "role_id")
    private MasterRoles role;

    @Override
    public String getUsername() {
        return email;
    }

    @Override
    public boolean isAccountNonLocked() {
        // A locked user fails authentication because this returns false.
        return !locked;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // A role named "ADMIN" yields the single authority "ROLE_ADMIN"; a user with no role gets
        // an empty list and passes no role checks.
        return role == null ? List.of() : List.of(new SimpleGrantedAuthority("ROLE_" + role.getRoleName()));
    }
}
