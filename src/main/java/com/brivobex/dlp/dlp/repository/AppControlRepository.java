/*
 * Reads AppControl rows by owning client, by policy or by an active flag; the underscore in each
 * name steps into the related entity's identifier.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.AppControl;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AppControlRepository extends JpaRepository<AppControl, Integer> {
    List<AppControl> findByClient_ClientId(Long clientId);
    List<AppControl> findByPolicy_Id(Integer policyId);
    List<AppControl> findByIsActiveTrue();
}
