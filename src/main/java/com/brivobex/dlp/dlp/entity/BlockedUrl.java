/*
 * JPA entity for a URL pattern in core.blocked_urls, with a reason, an active flag and a creation
 * time, optionally tied to a Policy through policy_id.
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

import java.time.LocalDateTime;

@Entity
@Getter
@Setter
@Table(name = "blocked_urls", schema = "core")
public class BlockedUrl {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "url_pattern", nullable = false)
    private String urlPattern;

    @Column(name = "reason")
    private String reason;

    /**
     * New objects start as true; the Boolean wrapper can still be null when loaded from a row
     * whose column is null.
     */
    @Column(name = "is_active")
    private Boolean isActive = true;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    /**
     * Fetched lazily and left out of JSON, so serializing a BlockedUrl neither loads nor writes
     * its policy.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "policy_id")
    @JsonIgnore
    private Policy policy;
}
