/*
 * Spring Data repository for TicketComment rows, with one derived query that lists the comments of
 * the ticket with a given id.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.TicketComment;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TicketCommentRepository extends JpaRepository<TicketComment, Long> {
    // get all comments for a ticket
    List<TicketComment> findByTicket_TicketId(Long ticketId);
}
