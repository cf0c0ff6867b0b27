/*
 * JPA lookup entity for core.severity_levels, one unique code per generated id, referenced from
 * PortPolicy.severity.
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

@Entity
@Getter
@Setter
@Table(name = "severity_levels", schema = "core")
public class SeverityLevel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Must be present and distinct across rows.
     */
    @Column(name = "code", nullable = false, unique = true)
    private String code;
}
