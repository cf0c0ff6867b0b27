/*
 * Looks up a MasterRoles row by role name, returning null instead of an Optional when no role
 * matches.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.MasterRoles;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RoleRepository  extends JpaRepository<MasterRoles,Long> {
    MasterRoles findByRoleName(String roleName);

}
