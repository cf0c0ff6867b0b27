package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.Policy;

import jakarta.transaction.Transactional;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Reads and searches Policy rows keyed by Integer, and rewrites one policy's config map in place
 * with a bulk JPQL update.
 */
public interface PolicyRepository extends JpaRepository<Policy, Integer> {

    /**
     * Overload that takes a Long id, separate from the inherited findById that takes an Integer.
     */
    Optional<Policy> findById(Long id);

    /**
     * A row matches when its name contains the first argument or its category contains the second,
     * ignoring case.
     */
    Page<Policy> findByNameContainingIgnoreCaseOrCategoryContainingIgnoreCase(
            String name, String category, Pageable pageable);

    List<Policy> findByActive(Boolean active);
    /**
     * The bulk update goes straight to the database, so Policy entities already loaded in the
     * persistence context keep their old config until they are reloaded.
     */
    @Modifying
    @Transactional
    @Query("UPDATE Policy p SET p.config = :config WHERE p.id = :id")
    void updatePolicyConfig(@Param("id") Long id, @Param("config") Map<String, Object> config);


}
