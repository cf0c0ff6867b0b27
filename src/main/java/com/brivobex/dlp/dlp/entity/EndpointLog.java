/*
 * JPA mapping of core.endpoint_logs: one log line reported for an endpoint, with level, source,
 * message, thread name and app version, lazily linked to its Endpoints row.
 */
package com.brivobex.dlp.dlp.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

@Entity
@Table(name = "endpoint_logs", schema = "core")
public class EndpointLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "endpoint_id")
    private Endpoints endpoint;

    @Column(name = "log_time")
    private LocalDateTime logTime = LocalDateTime.now();

    /**
     * logLevel, source and message are NOT NULL columns and must be set before saving.
     */
    @Column(name = "log_level", nullable = false)
    private String logLevel;

    @Column(nullable = false)
    private String source;

    @Column(nullable = false)
    private String message;

    @Column(name = "thread_name")
    private String threadName;

    @Column(name = "app_version")
    private String appVersion;

    /**
     * A new entry defaults to resolved, with logTime taken at construction.
     */
    @Column(name = "is_resolved")
    private Boolean isResolved = true;
}
