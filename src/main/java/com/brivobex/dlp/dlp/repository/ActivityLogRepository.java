/*
 * Spring Data JPA repository for ActivityLog rows keyed by Long. Spring builds the queries for
 * most methods from their names, and the file adds an explicit time-window query and an overridden
 * paged listing.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.ActivityLog;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ActivityLogRepository extends JpaRepository<ActivityLog, Long> {


    /**
     * The underscore steps into the endpoint association and matches on its id, so no join has to
     * be written by hand.
     */
    List<ActivityLog> findByEndpoint_Id(Long endpointId);
    List<ActivityLog> findBySeverity(String severity);

    /**
     * BETWEEN includes both ends, so a row stamped exactly at end is returned; the caller chooses
     * the window, and nothing limits it to today.
     */
    @Query("SELECT a FROM ActivityLog a WHERE a.activityTime BETWEEN :start AND :end")
    List<ActivityLog> findAllFromToday(@Param("start") LocalDateTime start,
                                       @Param("end") LocalDateTime end);
    /**
     * Overrides the inherited paged findAll so that activityType and endpoint are fetched with
     * each page through an entity graph, instead of being loaded lazily row by row.
     */
    @Override
    @EntityGraph(attributePaths = {"activityType", "endpoint"})
    Page<ActivityLog> findAll(Pageable pageable);


    List<ActivityLog> findByEndpoint_IdOrderByActivityTimeDesc(Long endpointId);

    Page<ActivityLog> findByEndpoint_IdOrderByActivityTimeDesc(Long endpointId, Pageable pageable);

}
