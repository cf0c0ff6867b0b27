/*
 * Carries dashboard figures: client, subscription and ticket counts, subscription counts keyed by
 * month, and lists of top clients and recent tickets.
 */
package com.brivobex.dlp.dlp.model;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class DashboardMetrics {
    private long totalClients;
    private long activeSubscriptions;
    private long expiredSubscriptions;
    private long openTickets;
    private long closedTickets;
    private long pendingTickets;

    private Map<String, Long> subscriptionsByMonth; // Month -> Count
    private List<TopClientDTO> topClients;
    private List<RecentTicketDTO> recentTickets;
}
