/*
 * Lists SensitiveKeyword rows that are flagged active, or all rows linked to a given policy
 * through the policy association's id.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.SensitiveKeyword;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SensitiveKeywordRepository extends JpaRepository<SensitiveKeyword, Long> {

    List<SensitiveKeyword> findByActiveTrue();

    List<SensitiveKeyword> findByPolicy_Id(Integer policyId);
}
