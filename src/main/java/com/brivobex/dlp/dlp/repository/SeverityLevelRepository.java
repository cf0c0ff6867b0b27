/*
 * Resolves a SeverityLevel by its code and gives an empty Optional when no level has that code;
 * the ids are Integer.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.SeverityLevel;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SeverityLevelRepository extends JpaRepository<SeverityLevel, Integer> {
    Optional<SeverityLevel> findByCode(String code);
}
