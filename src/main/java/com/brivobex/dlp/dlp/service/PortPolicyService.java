/*
 * Thin service over the port-policy repository. Each method forwards to one repository call, and
 * only findById adds anything: a null fallback.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.entity.PortPolicy;
import com.brivobex.dlp.dlp.repository.PortPolicyRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortPolicyService {

    @Autowired
    private PortPolicyRepository portPolicyRepository;

    public List<PortPolicy> findAll() {
        return portPolicyRepository.findAll();
    }

    public PortPolicy findById(int id) {
        // Returns null instead of an Optional when no row has this id, so callers must check for
        // null.
        return portPolicyRepository.findById(id).orElse(null);
    }

    public PortPolicy save(PortPolicy portPolicy) {
        return portPolicyRepository.save(portPolicy);
    }

    public void deleteById(int id) {
        portPolicyRepository.deleteById(id);
    }
    /**
     * Lists the port rules attached to one policy. PolicyApiController reaches the same repository
     * query directly rather than through this service.
     */
    public List<PortPolicy> findByPolicyId(int policyId) {
        return portPolicyRepository.findByPolicyId(policyId);
    }
}
