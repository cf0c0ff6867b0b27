/*
 * Data carrier for a plan's id, name and price, nested inside ClientSubscriptionDTO.
 */
package com.brivobex.dlp.dlp.model;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

@Data
@NoArgsConstructor
public class SubscriptionPlanDTO {
    private Long planId;
    private String planName;
    private BigDecimal price;
}
