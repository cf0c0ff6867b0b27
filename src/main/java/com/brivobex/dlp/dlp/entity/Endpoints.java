/*
 * JPA entity for a managed machine in core.endpoints, holding host, network and agent details, a
 * text status, a blocked flag, and registration and last-seen timestamps.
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

import java.sql.Timestamp;
import java.util.UUID;

@Entity
@Getter
@Setter
@Table(name = "endpoints", schema = "core")
public class Endpoints {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique, but with no default value, so the caller must supply it.
     */
    @Column(name = "guid", unique = true)
    private UUID guid;

    /**
     * Stored as a raw id rather than a Client relation, so no join is loaded and the id is not
     * checked here.
     */
    @Column(name = "client_id")
    private Long clientId;

    @Column(name = "hostname")
    private String hostname;

    @Column(name = "ip_address")
    private String ipAddress;

    @Column(name = "mac_address")
    private String macAddress;

    @Column(name = "os_version")
    private String osVersion;

    @Column(name = "agent_version")
    private String agentVersion;

    @Column(name = "status")
    private String status;

    /**
     * New endpoints start unblocked.
     */
    @Column(name = "isblocked")
    private Boolean isblocked = false;

    @Column(name = "registered_at")
    private Timestamp registeredAt;

    /**
     * java.sql.Timestamp, unlike the LocalDateTime used by other entities.
     */
    @Column(name = "last_seen")
    private Timestamp lastSeen;
}
