/*
 * JPA entity for a customer in core.clients, keyed by a generated client_id and also carrying a
 * unique gid, a name, an email and an active flag.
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
@Table(name = "clients", schema = "core")
public class Client {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "client_id")
    private Long clientId;

    /**
     * A random UUID is assigned when the object is constructed; for a loaded row JPA replaces it
     * with the stored value.
     */
    @Column(name = "gid", nullable = false, unique = true)
    private UUID gid = UUID.randomUUID();

    @Column(name = "client_name")
    private String clientName;

    @Column(name = "email")
    private String email;

    /**
     * New clients start active unless set otherwise.
     */
    @Column(name = "is_active")
    private Boolean isActive = true;
}
