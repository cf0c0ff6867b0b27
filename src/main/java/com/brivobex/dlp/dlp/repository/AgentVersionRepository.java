/*
 * Spring Data repository for AgentVersion that adds a paged, case-insensitive substring search
 * over the version and release notes.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.AgentVersion;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AgentVersionRepository extends JpaRepository<AgentVersion, Long> {

    /**
     * An empty keyword matches every row. Otherwise "2.1" finds version "v2.1.0", and a
     * release-notes match also counts; a row whose notes are null can only match on its version.
     */
    @Query("""
    SELECT v FROM AgentVersion v
    WHERE :keyword = '' OR LOWER(v.version) LIKE LOWER(CONCAT('%', :keyword, '%'))
       OR LOWER(v.releaseNotes) LIKE LOWER(CONCAT('%', :keyword, '%'))
""")
    Page<AgentVersion> search(@Param("keyword") String keyword, Pageable pageable);
}
