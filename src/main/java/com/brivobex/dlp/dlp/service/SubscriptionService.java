/*
 * Manages subscription plans and client subscriptions through three repositories. The read methods
 * pass queries straight through. renewSubscription reloads the client and plan by id and marks
 * every 'ACTIVE' subscription of that client INACTIVE with a note and timestamp. It then saves the
 * new subscription with an end date derived from the plan's duration.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.entity.ClientSubscription;
import com.brivobex.dlp.dlp.entity.SubscriptionPlan;
import com.brivobex.dlp.dlp.repository.ClientRepository;
import com.brivobex.dlp.dlp.repository.ClientSubscriptionRepository;
import com.brivobex.dlp.dlp.repository.SubscriptionPlanRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubscriptionService {

	@Autowired
	private SubscriptionPlanRepository subscriptionPlanRepository;

	@Autowired
	private ClientSubscriptionRepository clientSubscriptionRepository;

	@Autowired
	private ClientRepository clientRepository;

	// Fetch all active subscription plans
	public List<SubscriptionPlan> getAllActivePlans() {
		return subscriptionPlanRepository.findByIsActiveTrue();
	}

	public ClientSubscription getLatestSubscription(Long clientId) {
		// Returns null rather than an empty Optional when the client has no subscriptions, so
		// callers must check for null.
		return clientSubscriptionRepository.findTopByClientClientIdOrderByStartDateDesc(clientId).orElse(null);
	}

	// Get all subscriptions for the client, active first, then latest first
	public List<ClientSubscription> getAllSubscriptions(Long clientId) {
		return clientSubscriptionRepository.findByClientOrderedWithActiveFirst(clientId);
	}

	/**
	 * newSub must carry a client and a plan, each with an id; a null getClient() or getPlan()
	 * throws NullPointerException. Both are loaded first, so an unknown id throws before any
	 * existing subscription is changed.
	 */
	public void renewSubscription(ClientSubscription newSub) {

		// Fetch the client
		Client client = clientRepository.findById(newSub.getClient().getClientId())
				.orElseThrow(() -> new RuntimeException("Client not found"));

		// Fetch the subscription plan
		SubscriptionPlan plan = subscriptionPlanRepository.findById(newSub.getPlan().getPlanId())
				.orElseThrow(() -> new RuntimeException("Plan not found"));

		// Deactivate existing active subscriptions
		List<ClientSubscription> activeSubs = clientSubscriptionRepository.findByClientAndStatus(client, "ACTIVE");
		// Only rows whose status equals 'ACTIVE' exactly are returned, so differently cased active
		// rows stay as they are.
		for (ClientSubscription sub : activeSubs) {
			sub.setCancellationReason("Renewed With new Plan");
			sub.setStatus("INACTIVE");
			sub.setCancelledAt(LocalDateTime.now());
		}
		clientSubscriptionRepository.saveAll(activeSubs);

		// Assign client, plan, and timestamps
		newSub.setClient(client);
		newSub.setPlan(plan);
		newSub.setIsTrial(false);
		newSub.setCreatedAt(LocalDateTime.now());

		// Calculate end date from the plan duration
		if (newSub.getStartDate() != null && plan.getDurationDays() != null) {
			// A 30-day plan gives an end date 30 days after the start. When either value is null,
			// endDate keeps whatever newSub already held.
			newSub.setEndDate(newSub.getStartDate().plusDays(plan.getDurationDays()));
		}

		// Default status
		if (newSub.getStatus() == null || newSub.getStatus().isEmpty()) {
			// A status set by the caller is kept; ACTIVE is used only when the status is null or
			// empty.
			newSub.setStatus("ACTIVE");
		}

		clientSubscriptionRepository.save(newSub);

	}

	// Get all subscriptions for the client with the given gid
	public List<ClientSubscription> getAllActivePlansbyClientGid(UUID gid) {
		// No status filter is applied, so subscriptions in any state are returned.
		return clientSubscriptionRepository.findByClientGid(gid);
	}

}
