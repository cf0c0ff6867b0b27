/*
 * Pairs a client name with a subscription count, forming one entry of DashboardMetrics'
 * top-clients list.
 */
package com.brivobex.dlp.dlp.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TopClientDTO {
    private String clientName;
    private long subscriptionCount;
}
