/*
 * Holds client counts per status, a growth figure per status, and month labels with monthly growth
 * values as two separate lists.
 */
package com.brivobex.dlp.dlp.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ClientStatsDto {
    private int activeCount;
    private int inactiveCount;
    private int pendingCount;

    private double activeGrowth;
    private double inactiveGrowth;
    private double pendingGrowth;

    private List<String> months;
    private List<Integer> monthlyGrowth;
}
