/*
 * Service for changes to policies. updateConfig parses JSON text into a map and passes it to
 * PolicyRepository.updatePolicyConfig, while deletePolicy removes a policy by id.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.repository.PolicyRepository;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PolicyService {

    @Autowired
    private PolicyRepository policyRepository;

    /**
     * A plain ObjectMapper built here rather than the Spring-configured one, so application-wide
     * Jackson settings do not apply.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    public void updateConfig(Long id, String json) {
        try {
            // A top-level JSON object parses into the map; a top-level array or scalar fails with
            // a JsonProcessingException.
            Map<String, Object> config = objectMapper.readValue(json, new TypeReference<Map<String, Object>>() {});
            policyRepository.updatePolicyConfig(id, config);
        } catch (JsonProcessingException e) {
            // Parse failures become IllegalArgumentException with the cause kept, and the
            // repository is not called.
            throw new IllegalArgumentException("Invalid policy config JSON", e);
        }
    }

    public void deletePolicy(Long id) {
        // Narrowed to int because the repository is keyed by Policy's Integer id.
        policyRepository.deleteById(id.intValue());
    }
}
