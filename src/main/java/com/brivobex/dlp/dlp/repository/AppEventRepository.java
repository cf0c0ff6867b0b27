/*
 * Reads AppEvent rows either for one endpoint, through the endpoint association's Integer id, or
 * for every row whose violation flag is true.
 */
package com.brivobex.dlp.dlp.repository;

import com.brivobex.dlp.dlp.entity.AppEvent;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AppEventRepository extends JpaRepository<AppEvent, Integer> {
    List<AppEvent> findByEndpoint_Id(Integer endpointId);
    List<AppEvent> findByIsViolatedTrue();
}
