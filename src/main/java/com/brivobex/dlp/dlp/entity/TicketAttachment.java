/*
 * JPA entity for a file attached to a ticket in core.ticket_attachments: its name, stored path,
 * content type and upload time.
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

import java.time.LocalDateTime;

@Entity
@Getter
@Setter
@Table(name = "ticket_attachments", schema = "core")
public class TicketAttachment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "filename")
    private String filename;

    /**
     * The row holds a path to the file, not the file bytes.
     */
    @Column(name = "file_path")
    private String filePath;

    @Column(name = "content_type")
    private String contentType;

    @Column(name = "uploaded_at")
    private LocalDateTime uploadedAt;

    /**
     * Owning side of the ticket link, loaded eagerly by default; Ticket has no collection of
     * attachments.
     */
    @ManyToOne
    @JoinColumn(name = "ticket_id")
    private Ticket ticket;
}
