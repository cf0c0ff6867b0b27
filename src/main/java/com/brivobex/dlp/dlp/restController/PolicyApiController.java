/*
 * Serves the policy data an endpoint agent needs, with every route keyed by the agent's UUID. Each
 * handler resolves the UUID to an endpoint, then to that endpoint's active assignment with the
 * highest id, and reads rules of the assigned policy: application controls, port rules, blocked
 * URL patterns, the policy configuration and sensitive keywords. An unknown UUID or an endpoint
 * without an active assignment yields an empty list, or a success-false map on the configuration
 * route. Results are reshaped into plain maps or strings, so the JSON carries only the chosen
 * fields.
 */
package com.brivobex.dlp.dlp.restController;

import com.brivobex.dlp.dlp.entity.AppControl;
import com.brivobex.dlp.dlp.entity.BlockedUrl;
import com.brivobex.dlp.dlp.entity.EndpointPolicy;
import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.entity.Policy;
import com.brivobex.dlp.dlp.entity.PortPolicy;
import com.brivobex.dlp.dlp.entity.SensitiveKeyword;
import com.brivobex.dlp.dlp.repository.AppControlRepository;
import com.brivobex.dlp.dlp.repository.BlockedUrlRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;
import com.brivobex.dlp.dlp.repository.EndpointPolicyRepository;
import com.brivobex.dlp.dlp.repository.PolicyRepository;
import com.brivobex.dlp.dlp.repository.PortPolicyRepository;
import com.brivobex.dlp.dlp.repository.SensitiveKeywordRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
@CrossOrigin(origins = "*") // allow cross-origin requests from client
public class PolicyApiController {
    @Autowired
    AppControlRepository appControlRepository;
    @Autowired
    PortPolicyRepository portPolicyRepository;
    @Autowired
    BlockedUrlRepository blockedUrlRepository;
    @Autowired
    EndpointPolicyRepository endpointPolicyRepository;
    @Autowired
    EndPontRepository endPontRepository;
    @Autowired
    PolicyRepository policyRepository;
    @Autowired
    SensitiveKeywordRepository keywordRepository;

    @GetMapping("/monitorapps")
    public List<Map<String, Object>> getMonitoredApps(@RequestParam("endpointId") UUID endpointId) {

        Optional<Endpoints> endpoint = endPontRepository.findByGuid(endpointId);
        // The assignment query takes the endpoint id as an int, so it is narrowed with intValue.
        // The Top…OrderByIdDesc query picks the active row with the highest id when several are
        // active.
        Optional<EndpointPolicy> endpointPolicy = endpoint.flatMap(e -> endpointPolicyRepository
                .findTopByEndpointIdAndStatusTrueOrderByIdDesc(e.getId().intValue()));

        // Both an unknown UUID and a missing active assignment arrive here as the same empty
        // Optional, because flatMap carries the first case through.
        if (endpointPolicy.isEmpty()) return List.of();
        List<AppControl> controls =appControlRepository.findByPolicy_Id(endpointPolicy.get().getPolicy().getId());

        return controls.stream().map(app -> {
            // Each control becomes a map keyed by the names the agent reads, with the path pattern
            // exposed as filePath. HashMap is used because it accepts null field values, which
            // Map.of would reject.
            Map<String, Object> map = new HashMap<>();
            map.put("appName", app.getAppName());
            map.put("fileName", app.getFileName());
            map.put("filePath", app.getPathPattern());
            map.put("filePublisher", app.getFilePublisher());
            map.put("action", app.getAction());

            return map;
        }).toList();
    }

    @GetMapping("/monitorports")
    public List<Map<String, Object>> getMonitoredPorts(@RequestParam("endpointId") UUID endpointId) {

        Optional<Endpoints> endpoint = endPontRepository.findByGuid(endpointId);
        Optional<EndpointPolicy> endpointPolicy = endpoint.flatMap(e -> endpointPolicyRepository
                .findTopByEndpointIdAndStatusTrueOrderByIdDesc(e.getId().intValue()));

        if (endpointPolicy.isEmpty()) return List.of();
        List<PortPolicy> policies = portPolicyRepository.findByPolicyId(endpointPolicy.get().getPolicy().getId());
        return policies.stream().map(p -> {
            Map<String, Object> m = new HashMap<>();
            m.put("port", p.getPortNumber());
            m.put("protocol", p.getProtocol());
            m.put("action", p.getAction());
            m.put("vulnerable", p.getIsVulnerable());
            // Only the severity's code is sent. A rule without a severity sends null instead of
            // failing on getCode.
            m.put("severity", p.getSeverity() != null ? p.getSeverity().getCode() : null);
            m.put("description", p.getDescription());
            return m;
        }).toList();
    }

@GetMapping("/blockedurls")
public List<String> getBlockedUrls(@RequestParam("endpointId") UUID endpointId) {

    Optional<Endpoints> endpoint = endPontRepository.findByGuid(endpointId);
    Optional<EndpointPolicy> endpointPolicy = endpoint.flatMap(e -> endpointPolicyRepository
            .findTopByEndpointIdAndStatusTrueOrderByIdDesc(e.getId().intValue()));

    if (endpointPolicy.isEmpty()) return List.of();
    // Patterns are trimmed, and null or blank entries are dropped. For example, [" a.com ", null,
    // "  "] becomes ["a.com"].
    return blockedUrlRepository.findByPolicy_Id(endpointPolicy.get().getPolicy().getId()).stream()
                .map(BlockedUrl::getUrlPattern)
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(s -> !s.isEmpty()).toList();
    }

    @GetMapping("/currentpolicy")
    public Map<String, Object> getCurrentPolicy(@RequestParam("endpointId") UUID endpointId) {
            Optional<Endpoints> endpoint = endPontRepository.findByGuid(endpointId);
            Optional<EndpointPolicy> endpointPolicy = endpoint.flatMap(e -> endpointPolicyRepository
                    .findTopByEndpointIdAndStatusTrueOrderByIdDesc(e.getId().intValue()));

            // The policy is reloaded by id through its repository. If that row no longer exists,
            // the Optional is empty and the failure branch runs.
            Optional<Policy> optionalPolicy = endpointPolicy.flatMap(ep -> policyRepository.findById(ep.getPolicy().getId()));
            if (optionalPolicy.isPresent()) {
                Map<String, Object> config = optionalPolicy.get().getConfig();
                // Map.of rejects null values, so a policy whose config is null makes this line
                // throw NullPointerException instead of returning a map.
                return Map.of("success", true, "config", config);
            } else {
                return Map.of("success", false, "message", "No active policy found");
            }
        }

    @GetMapping("/keywords")
    public List<String> getActiveKeywords(@RequestParam("endpointId") UUID endpointId) {

        Optional<Endpoints> endpoint = endPontRepository.findByGuid(endpointId);
        Optional<EndpointPolicy> endpointPolicy = endpoint.flatMap(e -> endpointPolicyRepository
                .findTopByEndpointIdAndStatusTrueOrderByIdDesc(e.getId().intValue()));


        if (endpointPolicy.isEmpty()) return List.of();
        // Keywords are returned as stored, without the trimming and null filtering applied to URL
        // patterns.
        return keywordRepository.findByPolicy_Id(endpointPolicy.get().getPolicy().getId()).stream()
                .map(SensitiveKeyword::getKeyword).collect(Collectors.toList());
    }
}
