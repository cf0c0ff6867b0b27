/*
 * Spring Data repository for SubscriptionPlan rows. Its derived queries list plans whose isActive
 * flag is true and find one plan by its exact name.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.SubscriptionPlan;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SubscriptionPlanRepository extends JpaRepository<SubscriptionPlan, Long> {
    List<SubscriptionPlan> findByIsActiveTrue();
    Optional<SubscriptionPlan> findByPlanName(String planName);
}
