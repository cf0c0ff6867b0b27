/*
 * Spring Data JPA repository for ClientSubscription rows keyed by Long. Derived queries look
 * subscriptions up by client id, client entity, status or client gid. JPQL aggregates feed the
 * dashboard with per-month and per-client-name counts.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.entity.ClientSubscription;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ClientSubscriptionRepository extends JpaRepository<ClientSubscription, Long> {
    List<ClientSubscription> findByClient_ClientId(Long clientId);
    List<ClientSubscription> findByStatus(String status);
    
    /**
     * Picks the one subscription with the latest end date, or an empty Optional when the client
     * has none.
     */
    Optional<ClientSubscription> findTopByClient_ClientIdOrderByEndDateDesc(Long clientId);

    long countByStatusIgnoreCase(String status);

    /**
     * Groups by the start date rendered as year-month text through the database's to_char
     * function. Each row comes back as [String month, Long count] in ascending month order, so the
     * query only runs on databases that provide to_char.
     */
    @Query("SELECT FUNCTION('to_char', cs.startDate, 'YYYY-MM') AS month, COUNT(cs) FROM ClientSubscription cs GROUP BY FUNCTION('to_char', cs.startDate, 'YYYY-MM') ORDER BY month ASC")
    List<Object[]> countSubscriptionsGroupedByMonth();

    @Query("SELECT c.clientName, COUNT(s) FROM ClientSubscription s JOIN s.client c GROUP BY c.clientName ORDER BY COUNT(s) DESC")
    List<Object[]> findTopClientsBySubscription();
    
 // Get latest subscription by start date
    Optional<ClientSubscription> findTopByClientClientIdOrderByStartDateDesc(Long clientId);

    // Get all subscriptions for a client, ordered by start date descending
    List<ClientSubscription> findByClient_ClientIdOrderByStartDateDesc(Long clientId);
    
    List<ClientSubscription> findByClientAndStatus(Client client, String status);
    
    /**
     * Puts rows whose status equals 'ACTIVE' exactly, case-sensitive, ahead of all others. Within
     * each group, the newest start date comes first.
     */
    @Query("SELECT s FROM ClientSubscription s WHERE s.client.clientId = :clientId ORDER BY CASE WHEN s.status = 'ACTIVE' THEN 0 ELSE 1 END, s.startDate DESC")
    List<ClientSubscription> findByClientOrderedWithActiveFirst(@Param("clientId") Long clientId);

    @Query("SELECT cs FROM ClientSubscription cs WHERE cs.client.gid = :gid")
    List<ClientSubscription> findByClientGid(UUID gid); 
}
