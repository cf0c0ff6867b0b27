/*
 * Data carrier for a ticket together with its attachments as TicketAttachmentDTO values; it has no
 * client, assignee or comments.
 */
package com.brivobex.dlp.dlp.model;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;

@Data
@NoArgsConstructor
public class TicketResponseDTO {
    private Long ticketId;
    private String subject;
    private String description;
    private String status;
    private String priority;
    private LocalDateTime createdAt;
    private List<TicketAttachmentDTO> attachments;
}
