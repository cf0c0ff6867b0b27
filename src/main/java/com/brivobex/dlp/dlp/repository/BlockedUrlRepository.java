/*
 * Lists BlockedUrl rows that are marked active, or the rows tied to one policy through the policy
 * association's id.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.BlockedUrl;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BlockedUrlRepository extends JpaRepository<BlockedUrl, Integer> {

    List<BlockedUrl> findByIsActiveTrue();

    List<BlockedUrl> findByPolicy_Id(Integer policyId);
}
