/*
 * JPA entity that links a Client to a SubscriptionPlan for a date range in
 * core.client_subscriptions, with a trial flag, a free-text status and cancellation details. Both
 * links are required columns, and as default ManyToOne relations they are loaded eagerly with each
 * subscription.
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

import java.time.LocalDate;
import java.time.LocalDateTime;

@Entity
@Getter
@Setter
@Table(name = "client_subscriptions", schema = "core")
public class ClientSubscription {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "subscription_id")
    private Long subscriptionId;

    /**
     * nullable=false means a subscription must have its client set before it is saved.
     */
    @ManyToOne
    @JoinColumn(name = "client_id", nullable = false)
    private Client client;

    @ManyToOne
    @JoinColumn(name = "plan_id", nullable = false)
    private SubscriptionPlan plan;

    @Column(name = "start_date")
    private LocalDate startDate;

    /**
     * Dates only, with no time of day.
     */
    @Column(name = "end_date")
    private LocalDate endDate;

    @Column(name = "is_trial")
    private Boolean isTrial;

    /**
     * Plain string; nothing in this class limits which values are stored.
     */
    @Column(name = "status")
    private String status;

    @Column(name = "cancellation_reason")
    private String cancellationReason;

    /**
     * Holds date and time, unlike startDate and endDate.
     */
    @Column(name = "cancelled_at")
    private LocalDateTime cancelledAt;

    @Column(name = "created_at")
    private LocalDateTime createdAt;
}
