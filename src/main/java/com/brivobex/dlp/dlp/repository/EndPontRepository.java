/*
 * Queries Endpoints rows for listing, filtering and counting, mixing derived finders, JPQL and
 * native SQL on the core.endpoints table. Each paged method takes the caller's Pageable and
 * returns a Page that carries a total count.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.Endpoints;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EndPontRepository extends JpaRepository<Endpoints, Long> {
    /**
     * Each argument is matched separately as a case-insensitive substring, so a row matches when
     * either column contains its own argument.
     */
    Page<Endpoints> findByHostnameContainingIgnoreCaseOrIpAddressContainingIgnoreCase(
            String hostname, String ip, Pageable pageable);
    @Query("SELECT DISTINCT e.agentVersion FROM Endpoints e WHERE e.agentVersion IS NOT NULL ORDER BY e.agentVersion")
    List<String> findAllDistinctAgentVersions();

    /**
     * Native query, so the countQuery is supplied to let Spring work out the page total.
     */
    @Query(value = "SELECT * FROM core.endpoints WHERE status IN (:statuses)",
            countQuery = "SELECT COUNT(*) FROM core.endpoints WHERE status IN (:statuses)",
            nativeQuery = true)
    Page<Endpoints> findByStatuses(@Param("statuses") List<String> statuses, Pageable pageable);

    List<Endpoints> findByStatus(String status);

    Optional<Endpoints> findByGuid(UUID guid);

    long countByStatus(String status);

    /**
     * CURRENT_DATE is evaluated by the database, so "today" follows the database server's clock
     * rather than the JVM's.
     */
    @Query(value = """
SELECT COUNT(*)
FROM core.endpoints
WHERE DATE(registered_at) = CURRENT_DATE
""", nativeQuery = true)
    long countEndpointsAddedToday();


    /**
     * An empty string turns a filter off; for example, status '' skips the status test. The
     * keyword also matches the client id as text, so '12' matches hostname 'pc-12' or clientId
     * 4123.
     */
    @Query("""
    SELECT e FROM Endpoints e
    WHERE (:keyword = '' OR LOWER(e.hostname) LIKE LOWER(CONCAT('%', :keyword, '%'))
           OR LOWER(e.ipAddress) LIKE LOWER(CONCAT('%', :keyword, '%'))
           OR CAST(e.clientId AS string) LIKE CONCAT('%', :keyword, '%'))
      AND (:status = '' OR e.status = :status)
      AND (:osType = '' OR e.osVersion LIKE CONCAT('%', :osType, '%'))
""")
      Page<Endpoints> searchEndpoints(
            @Param("keyword") String keyword,
            @Param("status") String status,
            @Param("osType") String osType,
            Pageable pageable
    );


    Page<Endpoints> findByIsblockedTrue(Pageable pageable);

}
