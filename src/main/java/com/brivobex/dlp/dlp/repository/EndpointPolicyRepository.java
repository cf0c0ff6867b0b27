/*
 * Fetches the EndpointPolicy links for an endpoint: all of them, the newest by id, or the row
 * whose status is true.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.EndpointPolicy;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EndpointPolicyRepository extends JpaRepository<EndpointPolicy, Integer> {

    List<EndpointPolicy> findByEndpointId(Integer endpointId);
    Optional<EndpointPolicy> findTopByEndpointIdOrderByIdDesc(Integer endpointId);
    /**
     * Top with a descending id returns the active row with the highest id, so when several rows
     * are active only the newest comes back.
     */
    Optional<EndpointPolicy> findTopByEndpointIdAndStatusTrueOrderByIdDesc(Integer endpointId);


    /**
     * Unlike the method above, this expects a single result, so more than one active row for the
     * endpoint makes the query fail.
     */
    @Query("SELECT e FROM EndpointPolicy e WHERE e.endpoint.id = :endpointId AND e.status = true")
    Optional<EndpointPolicy> findActivePolicyByEndpointId(@Param("endpointId") Integer endpointId);
}
