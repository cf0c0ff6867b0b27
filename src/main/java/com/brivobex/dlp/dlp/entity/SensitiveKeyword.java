/*
 * JPA entity for a keyword in core.sensitive_keywords, with a match type, an encrypted flag, an
 * active flag and a creation time, optionally tied to a Policy.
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

@Entity
@Getter
@Setter
@Table(name = "sensitive_keywords", schema = "core")
public class SensitiveKeyword {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "keyword", nullable = false)
    private String keyword;

    /**
     * Free-text string; nothing in this class limits its values.
     */
    @Column(name = "match_type")
    private String matchType;

    /**
     * A primitive boolean cannot hold null, so loading a row with a null here fails instead of
     * giving null.
     */
    @Column(name = "encrypted")
    private boolean encrypted;

    /**
     * New keywords start active.
     */
    @Column(name = "active")
    private boolean active = true;

    @Column(name = "created_at")
    private Timestamp createdAt;

    /**
     * Fetched lazily and left out of JSON.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "policy_id")
    @JsonIgnore
    private Policy policy;
}
