/*
 * Builds read-only dashboard figures from the client, subscription and ticket repositories and
 * copies them into DTOs. getDashboardMetrics gathers status counts, subscriptions per month,
 * clients ranked by subscription count and the ten newest tickets. getClientStats counts clients
 * per status and compares those created this month with those created last month.
 * getRecentClientActivity maps a page of recent clients to activity rows, and none of these
 * methods saves anything.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.entity.Ticket;
import com.brivobex.dlp.dlp.model.ClientActivityDto;
import com.brivobex.dlp.dlp.model.ClientStatsDto;
import com.brivobex.dlp.dlp.model.DashboardMetrics;
import com.brivobex.dlp.dlp.model.RecentTicketDTO;
import com.brivobex.dlp.dlp.model.TopClientDTO;
import com.brivobex.dlp.dlp.repository.ClientRepository;
import com.brivobex.dlp.dlp.repository.ClientSubscriptionRepository;
import com.brivobex.dlp.dlp.repository.TicketRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class DashboardService {

	@Autowired
	ClientRepository clientRepository;
	@Autowired
	ClientSubscriptionRepository clientSubscriptionRepository;
	@Autowired
	TicketRepository ticketRepository;

	public DashboardMetrics getDashboardMetrics() {
		DashboardMetrics metrics = new DashboardMetrics();

		// Client & Subscription Info
		metrics.setTotalClients(clientRepository.count());
		// The match ignores case, so 'ACTIVE', 'Active' and 'active' are all counted.
		metrics.setActiveSubscriptions(clientSubscriptionRepository.countByStatusIgnoreCase("active"));
		metrics.setExpiredSubscriptions(clientSubscriptionRepository.countByStatusIgnoreCase("expired"));

		// Ticket Info
		metrics.setOpenTickets(ticketRepository.countByStatusIgnoreCase("open"));
		metrics.setClosedTickets(ticketRepository.countByStatusIgnoreCase("closed"));
		metrics.setPendingTickets(ticketRepository.countByStatusIgnoreCase("pending"));

		// Subscriptions by Month
		List<Object[]> monthlyData = clientSubscriptionRepository.countSubscriptionsGroupedByMonth();
		Map<String, Long> subByMonth = convertToMap(monthlyData);
		metrics.setSubscriptionsByMonth(subByMonth);

		// Top clients by number of subscriptions
		List<Object[]> topClientsRaw = clientSubscriptionRepository.findTopClientsBySubscription();
		// Rows arrive as [clientName, Long count], already sorted by count descending. Every
		// client that has a subscription is included, because no limit is applied.
		List<TopClientDTO> topClients = topClientsRaw.stream()
				.map(row -> new TopClientDTO((String) row[0], // clientName
						(Long) row[1] // count of subscriptions
				)).collect(Collectors.toList());
		metrics.setTopClients(topClients);

		// Latest Tickets (e.g., last 10)
		List<Ticket> recent = ticketRepository.findTop10ByOrderByCreatedAtDesc();
		List<RecentTicketDTO> recentDTOs = recent.stream()
				.map(t -> new RecentTicketDTO(t.getTicketId(), t.getSubject(), t.getStatus(), t.getCreatedAt()))
				.collect(Collectors.toList());
		metrics.setRecentTickets(recentDTOs);

		return metrics;
	}

	/**
	 * Collectors.toMap throws IllegalStateException on a duplicate key and NullPointerException on
	 * a null count. The monthly query yields one row per month, but the result map gives no
	 * guarantee of keeping the query's ascending order.
	 */
	private Map<String, Long> convertToMap(List<Object[]> resultList) {
		return resultList.stream().collect(Collectors.toMap(obj -> (String) obj[0], obj -> (Long) obj[1]));
	}

	public ClientStatsDto getClientStats() {
		ClientStatsDto stats = new ClientStatsDto();

		// Basic counts
		stats.setActiveCount(clientRepository.countByStatus("active"));
		stats.setInactiveCount(clientRepository.countByStatus("inactive"));
		stats.setPendingCount(clientRepository.countByStatus("pending"));

		// Growth calculations
		LocalDateTime now = LocalDateTime.now();
		// Truncates the current time to midnight on the first of the month; for example, 14:05 on
		// the 17th becomes 00:00:00 on the 1st.
		LocalDateTime monthStart = now.withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0).withNano(0);
		LocalDateTime lastMonthStart = monthStart.minusMonths(1);
		// Last month runs from lastMonthStart to one second before this month starts, which gives
		// the inclusive upper bound for the between queries.
		LocalDateTime lastMonthEnd = monthStart.minusSeconds(1);
		LocalDateTime previousMonthStart = lastMonthStart.minusMonths(1);
		LocalDateTime previousMonthEnd = lastMonthStart.minusSeconds(1);

		// Active growth
		int currentActive = clientRepository.countByStatusAndCreatedAtBetween("active", monthStart, now);
		int previousActive = clientRepository.countByStatusAndCreatedAtBetween("active", lastMonthStart, lastMonthEnd);
		stats.setActiveGrowth(calculateGrowth(currentActive, previousActive));

		// Inactive growth
		stats.setInactiveGrowth(calculateGrowth(
				clientRepository.countByStatusAndCreatedAtBetween("inactive", monthStart, now),
				clientRepository.countByStatusAndCreatedAtBetween("inactive", lastMonthStart, lastMonthEnd)));

		// Pending growth
		stats.setPendingGrowth(calculateGrowth(
				clientRepository.countByStatusAndCreatedAtBetween("pending", monthStart, now),
				clientRepository.countByStatusAndCreatedAtBetween("pending", lastMonthStart, lastMonthEnd)));

		// Monthly growth data
		List<Object[]> monthlyData = clientRepository.findClientCountPerMonth();
		List<String> months = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();

		// Reading the count through Number accepts either Long or Integer values, and intValue
		// narrows it for the Integer list.
		monthlyData.forEach(data -> {
			months.add((String) data[0]);
			counts.add(((Number) data[1]).intValue());
		});

		stats.setMonths(months);
		stats.setMonthlyGrowth(counts);

		return stats;
	}

	/**
	 * Page 0 with size limit keeps only the first limit clients in the repository's order.
	 * PageRequest.of throws IllegalArgumentException when limit is below 1.
	 */
	public List<ClientActivityDto> getRecentClientActivity(int limit) {
		return clientRepository.findRecentClients(PageRequest.of(0, limit)).stream().map(this::convertToActivityDto)
				.collect(Collectors.toList());
	}

	private ClientActivityDto convertToActivityDto(Client client) {
		ClientActivityDto dto = new ClientActivityDto();
		dto.setClientId(client.getClientId());
		dto.setClientName(client.getClientName());
		dto.setEmail(client.getEmail());
		dto.setPhone(client.getPhone());
		dto.setStatus(client.getStatus());
		dto.setLastActivity(getLastActivityDate(client));
		return dto;
	}

	/**
	 * Uses createdAt only when updatedAt is null, so createdAt must then be non-null or
	 * toLocalDate throws NullPointerException.
	 */
	private LocalDate getLastActivityDate(Client client) {
		// Use updatedAt if available, else fallback to createdAt
		if (client.getUpdatedAt() != null) {
			return client.getUpdatedAt().toLocalDate();
		}
		// createdAt is LocalDateTime, convert to LocalDate
		return client.getCreatedAt().toLocalDate();
	}

	/**
	 * Percentage change from previous to current: 15 against 10 gives (15-10)/10*100 = 50.0, and 5
	 * against 10 gives -50.0. With previous at 0 there is no division; any current clients report
	 * 100 and none report 0.
	 */
	private double calculateGrowth(int current, int previous) {
		if (previous == 0)
			return current > 0 ? 100 : 0;
		return ((double) (current - previous) / previous) * 100;
	}
}
