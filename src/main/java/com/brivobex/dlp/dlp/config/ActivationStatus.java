/*
 * Decides whether the installation holds an active subscription by asking a remote activation
 * service about the first stored client. The client's gid is appended to the configured
 * server.activation base, and the call expects an array of subscriptions back. The result is true
 * only when at least one subscription is marked ACTIVE. An empty client table, a non-2xx status,
 * an empty body or any exception all yield false.
 */
package com.brivobex.dlp.dlp.config;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.model.ClientSubscriptionDTO;
import com.brivobex.dlp.dlp.repository.ClientRepository;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class ActivationStatus {

    @Value("${server.activation}")
    private String activationurl;
    @Autowired
    private ClientRepository clientRepository;
    private final RestTemplate restTemplate = new RestTemplate();

    public boolean isActive() {
        List<Client> clients = clientRepository.findAll();
        // With no client row there is no gid to send, so the installation counts as inactive.
        if (clients.isEmpty()) return false;

        Client firstClient = clients.get(0);
        String clientGid = firstClient.getGid().toString();
        // Plain concatenation adds no separator, so the configured base must already end where the
        // gid belongs.
        String fullUrl = activationurl + clientGid;

        try {
            ResponseEntity<ClientSubscriptionDTO[]> response = restTemplate.getForEntity(fullUrl, ClientSubscriptionDTO[].class);
            if (!response.getStatusCode().is2xxSuccessful()) return false;

            ClientSubscriptionDTO[] subscriptions = response.getBody();
            if (subscriptions == null) return false;

            return Arrays.stream(subscriptions)
                    .anyMatch(sub -> sub.getIsActive() != null && sub.getIsActive().equalsIgnoreCase("ACTIVE"));

        } catch (Exception e) {
            // Every error is reported as inactive, so an unreachable service has the same effect
            // as an expired subscription.
            System.out.println("Error calling activation URL: " + e.getMessage());
            return false;
        }
    }
}
