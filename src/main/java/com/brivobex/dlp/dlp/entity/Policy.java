/*
 * JPA entity for a policy in core.policies, with a name, category, active flag, creation time and
 * a free-form JSON config, optionally owned by a Client. BlockedUrl, SensitiveKeyword and
 * EndpointPolicy reference it, but it holds no collections pointing back to them.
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
import lombok.Getter;
import lombok.Setter;

import java.sql.Timestamp;
import java.util.Map;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Getter
@Setter
@Table(name = "policies", schema = "core")
public class Policy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "category")
    private String category;

    /**
     * New policies start active.
     */
    @Column(name = "active")
    private Boolean active = true;

    /**
     * Hibernate maps the JSON column to and from a Map, so nested objects arrive as nested maps
     * and lists; PolicyService.updateConfig parses text into this shape.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    @Column(name = "config")
    private Map<String, Object> config;

    @Column(name = "created_at")
    private Timestamp createdAt;

    /**
     * Fetched lazily and excluded from JSON, so serializing a policy does not load or write its
     * client.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "client_id")
    @JsonIgnore
    private Client client;
}
