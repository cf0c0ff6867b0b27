/*
 * Read-only service over severity levels that lists all of them or looks one up by id, passing
 * repository results through unchanged.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.entity.SeverityLevel;
import com.brivobex.dlp.dlp.repository.SeverityLevelRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SeverityLevelService {

    @Autowired
    private SeverityLevelRepository severityLevelRepository;

    public List<SeverityLevel> findAll() {
        return severityLevelRepository.findAll();
    }

    public Optional<SeverityLevel> findById(Integer severityId) {
        // A missing id stays an empty Optional here, unlike PortPolicyService.findById, which
        // turns it into null.
        return severityLevelRepository.findById(severityId);
    }

}
