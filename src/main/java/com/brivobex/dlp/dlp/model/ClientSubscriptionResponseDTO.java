/*
 * Bundles one client, a single subscription, a list of subscriptions and a list of plans into one
 * response object.
 */
package com.brivobex.dlp.dlp.model;

import lombok.Data;

import java.util.List;

@Data
public class ClientSubscriptionResponseDTO {
    private ClientDTO client;
    private ClientSubscriptionDTO subscription;
    private List<ClientSubscriptionDTO> subscriptions;
    private List<SubscriptionPlanDTO> plans;
}
