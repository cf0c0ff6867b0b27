/*
 * Data carrier for a ticket in listings; client and assignedTo are plain strings rather than the
 * linked entities.
 */
package com.brivobex.dlp.dlp.model;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

@Data
@NoArgsConstructor
public class TicketDTO {
    private Long ticketId;
    private String subject;
    private String description;
    private String status;
    private String priority;
    private LocalDateTime createdAt;
    private String client;
    private String assignedTo;
}
