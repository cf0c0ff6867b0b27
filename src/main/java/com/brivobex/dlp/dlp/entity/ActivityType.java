/*
 * JPA mapping of core.activity_type, a lookup of activity kinds keyed by a unique code, each
 * optionally tied to a SeverityLevel and active by default.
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
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "activity_type", schema = "core")
public class ActivityType {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer id;

    @Column(nullable = false, unique = true)
    public String code;

    @Column(nullable = false)
    public String description;

    @Column(name = "is_active")
    public Boolean isActive = true;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "severity_id")
    public SeverityLevel severity;

    /**
     * This is the inverse side of ActivityLog.activityType. Adding a log to this list alone does
     * not set its foreign key, because the log's activityType field must be set for that.
     */
    @OneToMany(mappedBy = "activityType")
    public List<ActivityLog> activityLogs = new ArrayList<>();
}
