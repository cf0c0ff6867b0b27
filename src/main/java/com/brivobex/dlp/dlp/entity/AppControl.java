/*
 * JPA mapping of a row in core.app_control describing an application rule. A rule holds the data
 * that identifies an app (name, file name, publisher, path pattern), the action to apply and a
 * scope, with optional links to a Client, SeverityLevel and Policy. The three links load lazily
 * and are hidden from JSON, so serializing a rule never touches them and JSON input cannot set
 * them. Code must call the setters instead.
 */
package com.brivobex.dlp.dlp.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
@Table(name = "app_control", schema = "core")
public class AppControl {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@Column(name = "app_name", nullable = false)
	private String appName;
	@Column(name = "file_name")
	private String fileName;
	@Column(name = "file_publisher")
	private String filePublisher;
	@Column(name = "path_pattern")
	private String pathPattern;
	/**
	 * appName and action are declared NOT NULL, so both must be set before the rule is saved.
	 */
	@Column(nullable = false)
	private String action;
	/**
	 * A new rule defaults to GLOBAL scope and to active, with createdAt taken from the clock at
	 * construction.
	 */
	@Column
	private String scope = "GLOBAL";
	@Column(name = "created_at")
	private LocalDateTime createdAt = LocalDateTime.now();
	@Column(name = "is_active")
	private Boolean isActive = true;
	/**
	 * Each association is optional, since its join column allows null.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "client_id")
	@JsonIgnore
	private Client client;
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "severity_id")
	@JsonIgnore
	private SeverityLevel severity;
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "policy_id")
	@JsonIgnore
	private Policy policy;
	public Integer getId() {
		return id;
	}
	public String getAppName() {
		return appName;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFilePublisher() {
		return filePublisher;
	}
	public String getPathPattern() {
		return pathPattern;
	}
	public String getAction() {
		return action;
	}
	public String getScope() {
		return scope;
	}
	public LocalDateTime getCreatedAt() {
		return createdAt;
	}
	public Boolean getIsActive() {
		return isActive;
	}
	public Client getClient() {
		return client;
	}
	public SeverityLevel getSeverity() {
		return severity;
	}
	public Policy getPolicy() {
		return policy;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFilePublisher(String filePublisher) {
		this.filePublisher = filePublisher;
	}
	public void setPathPattern(String pathPattern) {
		this.pathPattern = pathPattern;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public void setCreatedAt(LocalDateTime createdAt) {
		this.createdAt = createdAt;
	}
	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}
	@JsonIgnore
	public void setClient(Client client) {
		this.client = client;
	}
	@JsonIgnore
	public void setSeverity(SeverityLevel severity) {
		this.severity = severity;
	}
	@JsonIgnore
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
}
