/*
 * JPA entity for a role in core.master_roles; its unique role_name becomes the granted authority
 * of each UserDetails that points to it.
 */
package com.brivobex.dlp.dlp.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

import java.util.UUID;

@Entity
@Getter
@Setter
@Table(name = "master_roles", schema = "core")
public class MasterRoles {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Used verbatim after the "ROLE_" prefix in UserDetails.getAuthorities, so renaming a row
     * changes the authority string.
     */
    @Column(name = "role_name", nullable = false, unique = true)
    private String roleName;

    @Column(name = "gid")
    private UUID gid;
}
