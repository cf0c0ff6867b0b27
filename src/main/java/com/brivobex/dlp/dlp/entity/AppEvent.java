/*
 * JPA mapping of core.app_events, recording one application event on an endpoint: the file path
 * and hash, the action taken, what detected it and whether it violated a rule. Each event can link
 * to the AppControl rule and to the Endpoints involved. The fields are private and this class has
 * no accessors for them.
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
@Table(name = "app_events", schema = "core")
public class AppEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String appName;

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "file_hash")
    private String fileHash;

    @Column(name = "event_time")
    private LocalDateTime eventTime = LocalDateTime.now();

    @Column(name = "action_taken")
    private String actionTaken;

    @Column(name = "detected_by")
    private String detectedBy;

    /**
     * A new event starts as not violated, with eventTime set at construction.
     */
    @Column(name = "is_violated")
    private Boolean isViolated = false;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "app_control_id")
    private AppControl appControl;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "endpoint_id")
    private Endpoints endpoint;

}
