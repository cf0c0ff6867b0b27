/*
 * Spring Data repository for TicketAttachment rows, with one derived query that lists the
 * attachments of the ticket with a given id.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.TicketAttachment;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TicketAttachmentRepository extends JpaRepository<TicketAttachment, Long> {
    // get all attachments for a ticket
    List<TicketAttachment> findByTicket_TicketId(Long ticketId);
}
