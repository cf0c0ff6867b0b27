/*
 * JPA mapping of a row in core.activity_logs: one recorded activity with its payload text,
 * severity, source app and IP address. It links lazily to an ActivityType and to the Endpoints it
 * came from. The fields are public and also have plain getters and setters, so callers can use
 * either. Nothing here validates values or updates timestamps after construction.
 */
package com.brivobex.dlp.dlp.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

@Entity
@Table(name = "activity_logs", schema = "core")
public class ActivityLog {

    /**
     * The database assigns the id on insert, so it stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    
    @Column(name = "activity_data")
    public String activityData;

    /**
     * All three timestamps take the JVM clock when the object is constructed, not when it is
     * saved. updatedAt is not refreshed on later changes unless setUpdatedAt is called.
     */
    @Column(name = "activity_time")
    public LocalDateTime activityTime = LocalDateTime.now();
    
    public String severity;

    @Column(name = "source_app")
    public String sourceApp;

    @Column(name = "ip_address")
    public String ipAddress;

    @Column(name = "created_at")
    public LocalDateTime createdAt = LocalDateTime.now();

    @Column(name = "updated_at")
    public LocalDateTime updatedAt = LocalDateTime.now();

    // === Relationships ===

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(
        name = "activity_type_id",
        referencedColumnName = "id",
        foreignKey = @ForeignKey(name = "activity_logs_activity_type_id_fkey")
    )
    public ActivityType activityType;

    /**
     * The mapping marks endpoint_id as NOT NULL, so a log must have an endpoint set before it is
     * persisted. activityType may stay null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(
        name = "endpoint_id",
        referencedColumnName = "id",
        nullable = false,
        foreignKey = @ForeignKey(name = "fk_endpoint")
    )
    public Endpoints endpoint;

	public Long getId() {
		return id;
	}

	public String getActivityData() {
		return activityData;
	}

	public LocalDateTime getActivityTime() {
		return activityTime;
	}

	public String getSeverity() {
		return severity;
	}

	public String getSourceApp() {
		return sourceApp;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public LocalDateTime getCreatedAt() {
		return createdAt;
	}

	public LocalDateTime getUpdatedAt() {
		return updatedAt;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	public Endpoints getEndpoint() {
		return endpoint;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setActivityData(String activityData) {
		this.activityData = activityData;
	}

	public void setActivityTime(LocalDateTime activityTime) {
		this.activityTime = activityTime;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setSourceApp(String sourceApp) {
		this.sourceApp = sourceApp;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setCreatedAt(LocalDateTime createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(LocalDateTime updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public void setEndpoint(Endpoints endpoint) {
		this.endpoint = endpoint;
	}
}
