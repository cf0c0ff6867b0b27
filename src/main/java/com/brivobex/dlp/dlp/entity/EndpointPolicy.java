/*
 * JPA join entity in core.endpoint_policies that assigns one Policy to one Endpoints row, with its
 * own guid and a Boolean status.
 */
package com.brivobex.dlp.dlp.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

import java.util.UUID;

@Entity
@Getter
@Setter
@Table(name = "endpoint_policies", schema = "core")
public class EndpointPolicy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * No default value and no uniqueness rule are set, so guid stays null unless the caller fills
     * it.
     */
    @Column(name = "guid")
    private UUID guid;

    @Column(name = "status")
    private Boolean status;

    /**
     * Both links are required and, as ManyToOne relations, are loaded eagerly.
     */
    @ManyToOne
    @JoinColumn(name = "endpoint_id", nullable = false)
    private Endpoints endpoint;

    @ManyToOne
    @JoinColumn(name = "policy_id", nullable = false)
    private Policy policy;
}
