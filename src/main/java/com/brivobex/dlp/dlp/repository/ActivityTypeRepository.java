/*
 * Looks up ActivityType rows, keyed by Integer, by their code; findByCode returns an empty
 * Optional when no row matches.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.ActivityType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ActivityTypeRepository extends JpaRepository<ActivityType, Integer> {
    Optional<ActivityType> findByCode(String code);
}
