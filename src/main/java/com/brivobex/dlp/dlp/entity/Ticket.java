/*
 * JPA entity for a support ticket in core.tickets, with subject, description, status, priority and
 * timestamps, linked to a Client and to the UserDetails it is assigned to. Its comments list is
 * the inverse side of a relation owned by TicketComment.ticket.
 */
package com.brivobex.dlp.dlp.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import lombok.Getter;
import lombok.Setter;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

@Entity
@Getter
@Setter
@Table(name = "tickets", schema = "core")
public class Ticket {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ticket_id")
    private Long ticketId;

    @Column(name = "subject")
    private String subject;

    @Column(name = "description")
    private String description;

    /**
     * Plain strings; nothing in this class limits their values.
     */
    @Column(name = "status")
    private String status;

    @Column(name = "priority")
    private String priority;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @Column(name = "updated_at")
    private LocalDateTime updatedAt;

    @ManyToOne
    @JoinColumn(name = "client_id")
    private Client client;

    /**
     * Stored in the assigned_to column as the user's id.
     */
    @ManyToOne
    @JoinColumn(name = "assigned_to")
    private UserDetails assignedTo;

    /**
     * mappedBy makes TicketComment.ticket the owner: adding to this list alone writes nothing,
     * because the comment's ticket must be set. The list starts empty so callers can add to it
     * without a null check.
     */
    @OneToMany(mappedBy = "ticket")
    private List<TicketComment> comments = new ArrayList<>();
}
