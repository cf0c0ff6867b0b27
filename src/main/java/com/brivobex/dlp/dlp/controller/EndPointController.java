/*
 * Backs the endpoint-management pages. These are a filterable, paged endpoint list with status
 * totals, a per-endpoint detail fragment with violation statistics, agent-version and blacklist
 * listings, a paged activity log and an unblock action. Full views put fragmentname and jslist on
 * the model and render the shared dashboard/index template. The detail view returns only a
 * template fragment. Page numbers are zero-based, and each view has its own fixed descending sort
 * key.
 */
package com.brivobex.dlp.dlp.controller;

import com.brivobex.dlp.dlp.entity.ActivityLog;
import com.brivobex.dlp.dlp.entity.AgentVersion;
import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.repository.ActivityLogRepository;
import com.brivobex.dlp.dlp.repository.AgentVersionRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class EndPointController {
    @Autowired
    private EndPontRepository endPontRepository;
    @Autowired
    private AgentVersionRepository agentVersionRepository;
    @Autowired
    ActivityLogRepository activityLogRepository;

    /**
     * The page number is zero-based; a negative page or a size below 1 makes PageRequest.of throw
     * IllegalArgumentException.
     */
    @GetMapping("/endpoint")
    public String endpointList(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(defaultValue = "") String keyword,
            @RequestParam(defaultValue = "") String status,
            @RequestParam(defaultValue = "") String osType,
            Model model) {

        Pageable pageable = PageRequest.of(page, size, Sort.by("registeredAt").descending());
        Page<Endpoints> result;

        // The unfiltered findAll runs only when all three filters are blank; otherwise
        // searchEndpoints gets every filter, with the blank ones as empty strings.
        if (keyword.isEmpty() && status.isEmpty() && osType.isEmpty()) {
            result = endPontRepository.findAll(pageable);
        } else {
            result = endPontRepository.searchEndpoints(keyword, status, osType, pageable);
        }

        model.addAttribute("clients", result.getContent());
        model.addAttribute("totalPages", result.getTotalPages());
        // These totals ignore the filters and count the whole table, so they stay the same while a
        // user pages or searches.
        model.addAttribute("totalclient", endPontRepository.count());
        model.addAttribute("totalonline", endPontRepository.countByStatus("ONLINE"));
        model.addAttribute("totaloffline", endPontRepository.countByStatus("OFFLINE"));
        model.addAttribute("totaltoday", endPontRepository.countEndpointsAddedToday());
        // The page number and filter values are echoed back to the model along with the results.
        model.addAttribute("currentPage", page);
        model.addAttribute("keyword", keyword);
        model.addAttribute("status", status);
        model.addAttribute("osType", osType);
        model.addAttribute("fragmentname", "endpointlist");
        List<String> jslist = new ArrayList<>();
        jslist.add("endpointdet.js");
        jslist.add("endpointUpdate.js");
        model.addAttribute("jslist", jslist);

        return "dashboard/index";

    }

    /**
     * Takes the endpoint id by POST. page and size page only the activity list; the counters below
     * cover every log of the endpoint.
     */
    @PostMapping("/endpoint/details")
    public String endpointDetails(@RequestParam("id") Long id,
                                  @RequestParam(defaultValue = "0") int page,
                                  @RequestParam(defaultValue = "10") int size,
                                  Model model) {

        // getById returns a lazy JPA reference, so an unknown id surfaces as
        // EntityNotFoundException only when the view reads a field.
        Endpoints endpoint = endPontRepository.getById(id);

        Pageable pageable = PageRequest.of(page, size, Sort.by("activityTime").descending());
        Page<ActivityLog> activityLogPage = activityLogRepository.findByEndpoint_IdOrderByActivityTimeDesc(id, pageable);
        List<ActivityLog> activityLogs = activityLogPage.getContent();

        // This is the total across all pages, not the page length; for example, 37 logs with size
        // 10 give 37 here and 4 pages.
        long totalViolations = activityLogPage.getTotalElements();
        // Every log of the endpoint is loaded again so that the severity counts can be computed in
        // memory.
        List<ActivityLog> allLogs = activityLogRepository.findByEndpoint_Id(id);

        // Severities are compared ignoring case. A log whose severity is null or other than
        // CRITICAL, MEDIUM or LOW falls into none of the three counts, so the counts can sum to
        // less than totalViolations.
        long criticalCount = allLogs.stream()
                .filter(log -> "CRITICAL".equalsIgnoreCase(log.getSeverity()))
                .count();

        // MEDIUM logs are reported as warningCount, and LOW logs as infoCount just below.
        long warningCount = allLogs.stream()
                .filter(log -> "MEDIUM".equalsIgnoreCase(log.getSeverity()))
                .count();

        long infoCount = allLogs.stream()
                .filter(log -> "LOW".equalsIgnoreCase(log.getSeverity()))
                .count();

        // distinct treats null as its own value; for example, sources word, null, word and mail
        // give 3.
        long uniqueSources = allLogs.stream()
                .map(ActivityLog::getSourceApp)
                .distinct()
                .count();

        model.addAttribute("activityLogs", activityLogs);
        model.addAttribute("totalViolations", totalViolations);
        model.addAttribute("criticalCount", criticalCount);
        model.addAttribute("warningCount", warningCount);
        model.addAttribute("infoCount", infoCount);
        model.addAttribute("uniqueSources", uniqueSources);
        model.addAttribute("endpoint", endpoint);

        model.addAttribute("currentPage", page);
        model.addAttribute("totalPages", activityLogPage.getTotalPages());
        model.addAttribute("pageSize", size);

        // Only the content fragment of pages/endpointDetails is rendered, for insertion into a
        // page already on screen.
        return "pages/endpointDetails :: content";
    }


    /**
     * The default page size here is 5, newest release first; a blank keyword is passed unchanged
     * to search.
     */
    @GetMapping("/agentversions")
    public String listAgentVersions(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "5") int size,
            @RequestParam(defaultValue = "") String keyword,
            Model model
    ) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("releaseDate").descending());
        Page<AgentVersion> versionPage = agentVersionRepository.search(keyword, pageable);

        model.addAttribute("versions", versionPage.getContent());
        model.addAttribute("currentPage", page);
        model.addAttribute("totalPages", versionPage.getTotalPages());
        model.addAttribute("keyword", keyword);
        model.addAttribute("fragmentname", "agent_versions");
        return "dashboard/index";
    }


    /**
     * Clears the blocked flag and saves the endpoint; an unknown id gets a 404 with a plain-text
     * body instead of an exception.
     */
    @PostMapping("/unblock-device")
    @ResponseBody
    public ResponseEntity<String> unblockDevice(@RequestParam long id) {
        Optional<Endpoints> endpoint = endPontRepository.findById(id);

        if (endpoint.isPresent()) {
            Endpoints ep = endpoint.get();
            ep.setIsblocked(false);
            endPontRepository.save(ep);
            return ResponseEntity.ok("Device unblocked successfully.");
        }

        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Device not found.");
    }

    /**
     * Lists only endpoints whose isblocked flag is true, most recently seen first.
     */
    @GetMapping("/blacklisteddevices")
    public String getBlacklistedEndpoints(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            Model model
    ) {
        Pageable pageable = PageRequest.of(page, size, Sort.by("lastSeen").descending());
        Page<Endpoints> endpoints = endPontRepository.findByIsblockedTrue(pageable);

        model.addAttribute("endpoints", endpoints.getContent());
        model.addAttribute("currentPage", page);
        model.addAttribute("totalPages", endpoints.getTotalPages());
        model.addAttribute("pageSize", size);

        List<String> jslist = new ArrayList<>();
        jslist.add("blacklist.js");
        model.addAttribute("jslist", jslist);
        model.addAttribute("fragmentname", "blacklisted_endpoints");
        return "dashboard/index";
    }

    @GetMapping("/activity_logs")
    public String activityLogs(@RequestParam(defaultValue = "0") int page, Model model) {
        // The page size is fixed at 10; only the page number comes from the request.
        Pageable pageable = PageRequest.of(page, 10, Sort.by(Sort.Direction.DESC, "activityTime"));
        Page<ActivityLog> logs = activityLogRepository.findAll(pageable);
        model.addAttribute("logs", logs.getContent());
        model.addAttribute("currentPage", page);
        model.addAttribute("totalPages", logs.getTotalPages());
        model.addAttribute("fragmentname", "activity_logs");
        return "dashboard/index";
    }
}
