/*
 * Finds Client rows by UUID gid or by email, each returning an Optional that is empty when nothing
 * matches, and lists the clients flagged active.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.Client;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClientRepository extends JpaRepository<Client, Long> {
    Optional<Client> findByGid(UUID gid);
    Optional<Client> findByEmail(String email);
    List<Client> findByIsActiveTrue();
}
