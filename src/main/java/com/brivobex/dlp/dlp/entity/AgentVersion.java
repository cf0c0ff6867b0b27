/*
 * JPA entity for one row of core.agent_versions: a required version string with an optional
 * release date and release notes.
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

import java.time.LocalDate;

@Entity
@Getter
@Setter
@Table(name = "agent_versions", schema = "core")
public class AgentVersion {

    /**
     * The IDENTITY strategy leaves id null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "version", nullable = false)
    private String version;

    /**
     * LocalDate holds a day with no time of day.
     */
    @Column(name = "release_date")
    private LocalDate releaseDate;

    @Column(name = "release_notes")
    private String releaseNotes;
}
