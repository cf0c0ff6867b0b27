/*
 * Loads UserDetails rows by email, gid or id; some finders return null when nothing matches and
 * others an empty Optional.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.UserDetails;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface UserRepository extends JpaRepository<UserDetails, Long> {
    /**
     * Native SQL on core.users that compares the username argument with the email column.
     */
    @Query(value = "select * from core.users u where u.email=?1", nativeQuery = true)
    Optional<UserDetails> findByUserName(String username);


    UserDetails findByEmail(String email);
    UserDetails findByGid(UUID uuid);

    Optional<UserDetails> findById(Long id);
}
