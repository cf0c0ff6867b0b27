/*
 * JPA entity for one row of core.ticket_comments, holding the comment text, when it was made and
 * who made it; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.brivobex.dlp.dlp.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.UUID;

@Entity
@Data
@Table(name = "ticket_comments", schema = "core")
public class TicketComment {

    /**
     * With IDENTITY the database assigns the key on insert, so it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long commentId;

    private String comment;

    private LocalDateTime commentedAt;

    private UUID commenterId;

    /**
     * Many comments can point at one Ticket through the ticket_id foreign key column.
     */
    @ManyToOne
    @JoinColumn(name = "ticket_id")
    private Ticket ticket;
}
