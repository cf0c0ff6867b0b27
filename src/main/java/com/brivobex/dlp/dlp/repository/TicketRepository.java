package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.Ticket;

import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TicketRepository extends JpaRepository<Ticket, Long> {
    // Tickets for a specific client
	List<Ticket> findByClient_Gid(UUID gid);

    // Tickets with specific status
    List<Ticket> findByStatus(String status);

    // Tickets assigned to a specific user
    List<Ticket> findByAssignedTo_Id(Long userId);

    // Tickets by priority
    List<Ticket> findByPriority(String priority);

    // Tickets by subject (search)
    List<Ticket> findBySubjectContainingIgnoreCase(String keyword);

    /**
     * Case-insensitive, so "open" also counts "OPEN" and "Open".
     */
    long countByStatusIgnoreCase(String status);
    
    /**
     * Always at most ten tickets, newest createdAt first.
     */
    List<Ticket> findTop10ByOrderByCreatedAtDesc();
    
 // ---------------- Pagination Methods ----------------
    Page<Ticket> findBySubjectContainingIgnoreCase(String search, Pageable pageable);
    /**
     * Subject matching ignores case, but status must match exactly.
     */
    Page<Ticket> findBySubjectContainingIgnoreCaseAndStatus(String search, String status, Pageable pageable);
}
