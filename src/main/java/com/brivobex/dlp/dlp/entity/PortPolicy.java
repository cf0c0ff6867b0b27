/*
 * JPA entity for a rule on one port and protocol in core.port_policies, with an action string, a
 * vulnerability flag, a description, a severity and an owning client.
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

@Entity
@Getter
@Setter
@Table(name = "port_policies", schema = "core")
public class PortPolicy {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "port_number")
    private Integer portNumber;

    @Column(name = "protocol")
    private String protocol;

    @Column(name = "action")
    private String action;

    /**
     * New rules start marked as not vulnerable.
     */
    @Column(name = "is_vulnerable")
    private Boolean isVulnerable = false;

    @Column(name = "description")
    private String description;

    /**
     * A raw column rather than a Policy relation, so no join is made and the id is not checked
     * against policies here.
     */
    @Column(name = "policy_id")
    private Integer policyId;

    /**
     * Default ManyToOne fetching loads the SeverityLevel with each rule.
     */
    @ManyToOne
    @JoinColumn(name = "severity_id")
    private SeverityLevel severity;

    /**
     * Fetched lazily and hidden from JSON.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "client_id")
    @JsonIgnore
    private Client client;
}
