/*
 * Reads EndpointLog rows by log level, by an unresolved flag being false, or by the Integer id of
 * the linked endpoint.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.EndpointLog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EndpointLogRepository extends JpaRepository<EndpointLog, Integer> {
    List<EndpointLog> findByLogLevel(String logLevel);
    List<EndpointLog> findByIsResolvedFalse();
    List<EndpointLog> findByEndpoint_Id(Integer endpointId);
}
