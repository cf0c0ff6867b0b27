/*
 * Flat data carrier for a client subscription, with Lombok getters, setters, equals, hashCode and
 * toString, holding ids, names, dates and a nested plan DTO.
 */
package com.brivobex.dlp.dlp.model;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDate;

@Data
@NoArgsConstructor
public class ClientSubscriptionDTO {
    private Long subscriptionId;
    private Long clientId;
    private String clientName;
    private String planName;
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Field names drive the Lombok accessor names and JSON property names, so renaming trail or
     * isActive changes them.
     */
    private Boolean trail;
    private String isActive;
    private SubscriptionPlanDTO plan;
}
