/*
 * Filters PortPolicy rows by client, action, protocol, vulnerability flag, severity code or policy
 * id, each through a query derived from the method name.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.PortPolicy;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PortPolicyRepository extends JpaRepository<PortPolicy, Integer> {
    List<PortPolicy> findByClient_ClientId(Long clientId);
    /**
     * Matches the action ignoring case, whereas findByAction below needs an exact case match.
     */
    List<PortPolicy> findByActionIgnoreCase(String action);
    List<PortPolicy> findByIsVulnerableTrue();
    List<PortPolicy> findByAction(String action);
    List<PortPolicy> findByProtocol(String protocol);
    List<PortPolicy> findBySeverity_Code(String code);
    List<PortPolicy> findByPolicyId(Integer policyId);
}
