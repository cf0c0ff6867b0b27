/*
 * Serves the admin dashboard pages and Ajax endpoints for DLP policies: the policy list, rule
 * lists attached to a policy (keywords, ports, applications, blocked URLs) and the assignment of
 * policies to endpoints. It also proxies helpdesk ticket calls to a remote server whose base URL
 * comes from configuration. Page handlers fill the Model and return the shared dashboard/index
 * view with a fragmentname and, for some pages, a jslist of script names. Ajax handlers return
 * bodies directly. After most writes to rule data or endpoint mappings they broadcast the JSON
 * message {"type":"policy","data":{"type":"update"}} through WebSocketNotifier. Ticket handlers
 * tag or look up tickets by the gid of the first Client row.
 */
package com.brivobex.dlp.dlp.controller;

import com.brivobex.dlp.dlp.entity.AppControl;
import com.brivobex.dlp.dlp.entity.BlockedUrl;
import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.entity.EndpointPolicy;
import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.entity.Policy;
import com.brivobex.dlp.dlp.entity.PortPolicy;
import com.brivobex.dlp.dlp.entity.SensitiveKeyword;
import com.brivobex.dlp.dlp.entity.SeverityLevel;
import com.brivobex.dlp.dlp.entity.UserDetails;
import com.brivobex.dlp.dlp.model.TicketDTO;
import com.brivobex.dlp.dlp.repository.AppControlRepository;
import com.brivobex.dlp.dlp.repository.BlockedUrlRepository;
import com.brivobex.dlp.dlp.repository.ClientRepository;
import com.brivobex.dlp.dlp.repository.EndPontRepository;
import com.brivobex.dlp.dlp.repository.EndpointPolicyRepository;
import com.brivobex.dlp.dlp.repository.PolicyRepository;
import com.brivobex.dlp.dlp.repository.SensitiveKeywordRepository;
import com.brivobex.dlp.dlp.repository.UserRepository;
import com.brivobex.dlp.dlp.service.PolicyService;
import com.brivobex.dlp.dlp.service.PortPolicyService;
import com.brivobex.dlp.dlp.service.SeverityLevelService;
import com.brivobex.dlp.dlp.websocket.WebSocketNotifier;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class PolicyController {

	@Autowired
	private PolicyRepository policyRepository;

	@Autowired
	PolicyService policyService;

	@Autowired
	EndPontRepository endPontRepository;
	@Autowired
	SensitiveKeywordRepository keywordRepository;
	@Autowired
	EndpointPolicyRepository endpointPolicyRepository;
	@Autowired
	SeverityLevelService levelService;
	@Autowired
	PortPolicyService portpolicyService;
	@Autowired
	AppControlRepository appControlRepository;
	@Autowired
	BlockedUrlRepository blockedUrlRepository;
	@Autowired
	private WebSocketNotifier webSocketNotifier;
	
	@Autowired
	private ClientRepository clientRepository;

    /**
     * Injected through the constructor rather than by field. It is read only by
     * addCommentToExternalApp, to resolve the signed-in user's gid.
     */
    private final UserRepository userDetailsRepository;

    public PolicyController(UserRepository userDetailsRepository) {
        this.userDetailsRepository = userDetailsRepository;
    }
	
    /**
     * Shared client used only by helpdesk; the other ticket methods each build a local
     * RestTemplate instead.
     */
    private final RestTemplate restTemplate  = new RestTemplate();
	

	/**
	 * Base address of the ticket server; every ticket URL here is this value followed by an
	 * /api/tickets path.
	 */
	@Value("${server.master.address}")
    private String ticketurl;

	

	/**
	 * Delegates the config change to PolicyService, then redirects so that reloading the list page
	 * does not resubmit the form.
	 */
	@PostMapping("/policy/update")
    public String updatePolicy(@RequestParam("policyId") Long id,
                               @RequestParam("config") String config) {
        policyService.updateConfig(id, config);
        return "redirect:/policylist";
    }

    @PostMapping("/policy/delete")
    public String deletePolicy(@RequestParam("policyId") Long id) {
        policyService.deletePolicy(id);
        return "redirect:/policylist";
    }
    
    
    
    
    @GetMapping("/tickets/{id}")
    @ResponseBody
    public ResponseEntity<?> getTicket(@PathVariable String id){
    	// The path variable is concatenated as-is, so an id of "42" gives ticketurl +
    	// "/api/tickets/42".
    	String externalApiUrl = ticketurl+"/api/tickets/"+id;
        RestTemplate restTemplate = new RestTemplate();
        try {
            // With RestTemplate's default error handler a 4xx or 5xx reply throws, so it lands in
            // the catch and becomes a 500 with the fixed message. Only successful bodies are
            // relayed, and always with status 200.
            ResponseEntity<Map> response = restTemplate.getForEntity(externalApiUrl, Map.class);
            return ResponseEntity.ok(response.getBody());
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                                 .body("Failed to fetch ticket details from external API");
        }
    	
    	
    }
    
    
    @PostMapping("/tickets/{id}/comments")
    @ResponseBody
    public ResponseEntity<?> addCommentToExternalApp(
            @PathVariable Long id,
            @RequestParam String text) {

    	String externalApiUrl = ticketurl + "/api/tickets/" + id + "/comments";
    	
    
        // The authentication name is treated as an email for the lookup. These steps run before
        // the try, so a failure here is not turned into the 500 message below.
        String username = SecurityContextHolder.getContext().getAuthentication().getName();
        UserDetails user = userDetailsRepository.findByEmail(username);

        RestTemplate restTemplate = new RestTemplate();

        // Prepare form data
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("text", text);
        // A missing user or null gid raises NullPointerException here, which propagates out of the
        // method.
        params.add("gid", user.getGid().toString());

        // Set headers
        HttpHeaders headers = new HttpHeaders();
        // Form encoding sends text and gid as ordinary form fields rather than JSON.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        // Create request entity
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(params, headers);

        try {
            ResponseEntity<String> response = restTemplate.postForEntity(
                    externalApiUrl,
                    requestEntity,
                    String.class
            );

            // Relays the remote status code and body unchanged. Error statuses never reach here,
            // because postForEntity throws on them.
            return ResponseEntity.status(response.getStatusCode()).body(response.getBody());

        } catch (Exception e) {
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body("Failed to add comment to external application");
        }
    }
    
    
    @PostMapping("/api/tickets/save")
    @ResponseBody
    public ResponseEntity<String> saveTicket(
            @RequestPart("ticket") TicketDTO ticketDTO,
            @RequestPart(value = "attachments", required = false) List<MultipartFile> attachments
    ) {
        // Declared before the try so the finally block can see every file created, including those
        // created before a failure.
        List<File> tempFiles = new ArrayList<>();
        try {
            // Convert MultipartFiles to temp File objects
            if (attachments != null) {
                for (MultipartFile multipartFile : attachments) {
                    // The original filename becomes the temp-file suffix after the "upload-"
                    // prefix; a null filename makes createTempFile use its default ".tmp" suffix.
                    File tempFile = File.createTempFile("upload-", multipartFile.getOriginalFilename());
                    multipartFile.transferTo(tempFile);
                    tempFiles.add(tempFile);
                }
            }

            // callSaveTicketAPI reads these files while it posts, so they must still exist until
            // it returns. Only then does the finally remove them.
            return callSaveTicketAPI(ticketDTO, tempFiles);

        } catch (Exception e) {
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Failed to save ticket");
        } finally {
            // Clean up temp files after upload, also when it failed
            for (File f : tempFiles) {
                // The result of delete is ignored, so a file that cannot be removed stays on disk
                // without any error being raised.
                f.delete();
            }
        }
    }

    
    /**
     * Not mapped to a URL; saveTicket calls it. It builds a multipart request with one JSON
     * "ticket" part and one "attachments" part per file, and returns the remote reply.
     */
    public  ResponseEntity<String> callSaveTicketAPI(TicketDTO ticketDTO, List<File> files) {
        RestTemplate restTemplate = new RestTemplate();
        String url = ticketurl+"/api/tickets/save";

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        ObjectMapper objectMapper = new ObjectMapper();

        // Convert TicketDTO to JSON String
        String jsonTicket;
        try {
        	
        	 // The client id is the gid of the first row returned by findAll. With no Client rows,
        	 // get(0) throws IndexOutOfBoundsException, which this catch does not handle, so
        	 // saveTicket's generic catch answers 500.
        	 List<Client> clients = clientRepository.findAll();
        	 String clientId = String.valueOf(clients.get(0).getGid());

             // Add client ID
             ticketDTO.setClient(clientId);
        	
        	
            // Serialized after setClient, so the JSON always carries the local client id and
            // overrides any client value sent by the browser.
            jsonTicket = objectMapper.writeValueAsString(ticketDTO);
        } catch (JsonProcessingException e) {
            // Wrapped unchecked so the method needs no throws clause; in saveTicket this still
            // ends as the 500 "Failed to save ticket" reply.
            throw new RuntimeException("Error converting DTO to JSON", e);
        }

        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();

        //  Explicitly set "application/json" for the "ticket" part
        HttpHeaders jsonHeaders = new HttpHeaders();
        jsonHeaders.setContentType(MediaType.APPLICATION_JSON);
        // Wrapping the String in an HttpEntity with its own headers gives the part an
        // application/json type. A bare String part would be written as plain text.
        HttpEntity<String> ticketPart = new HttpEntity<>(jsonTicket, jsonHeaders);
        body.add("ticket", ticketPart);  // << Explicit JSON content-type

        // Attachments (files) part stays as is (Multipart automatically handles this)
        for (File file : files) {
            FileSystemResource fileResource = new FileSystemResource(file);
            // Every file is added under the same key, so the request carries repeated
            // "attachments" parts in list order. FileSystemResource supplies each part's filename
            // and content.
            body.add("attachments", fileResource);
        }

        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);

        // Non-2xx replies throw here instead of returning, so callers see only successful
        // responses.
        return restTemplate.postForEntity(url, requestEntity, String.class);
    }

	
	/**
	 * The keyword parameter is only echoed back into the model; the ticket list is not filtered by
	 * it.
	 */
	@GetMapping("/helpdesk")
    public String helpdesk( @RequestParam(defaultValue = "0") int page,
            				@RequestParam(defaultValue = "10") int size,
            				@RequestParam(defaultValue = "") String keyword, Model model) {
		
		 List<Client> clients = clientRepository.findAll();
		 // Uses the same first-Client-row rule as callSaveTicketAPI, so an empty client table
		 // throws here before any remote call.
		 String clientId = String.valueOf(clients.get(0).getGid());
		 String apiUrl = ticketurl+"/api/tickets/by-client/"+clientId;
		 
		 // Fetch all tickets from external API
	     ResponseEntity<TicketDTO[]> response = restTemplate.getForEntity(apiUrl, TicketDTO[].class);
	     // The whole ticket list is fetched on each request and paged in memory below.
	     List<TicketDTO> allTickets = Arrays.asList(response.getBody());
	     
	  // Manual pagination
	        int start = Math.min(page * size, allTickets.size());
	        // Both bounds are clamped to the list size, so an out-of-range page gives an empty
	        // page instead of an exception. With 23 tickets and size 10, page 2 gives start 20 and
	        // end 23 (3 tickets), page 5 gives start and end 23 (empty), and totalPages is
	        // ceil(2.3) = 3.
	        int end = Math.min(start + size, allTickets.size());
	        // subList returns a view of allTickets rather than a copy.
	        List<TicketDTO> paginatedTickets = allTickets.subList(start, end);

	        // Total Pages
	        int totalPages = (int) Math.ceil((double) allTickets.size() / size);
	        
	        List<String> jslist = new ArrayList<String>();
            jslist.add("helpdesk.js");
            model.addAttribute("jslist", jslist);
	        // The model keys match those set by policyList and assignpolicy, apart from Tickets
	        // and gid, so the shared pagination attributes keep the same names across pages.
	        model.addAttribute("Tickets", paginatedTickets);
	        model.addAttribute("totalPages", totalPages);
	        model.addAttribute("currentPage", page);
	        model.addAttribute("keyword", keyword);
	        model.addAttribute("gid", clientId);
			model.addAttribute("fragmentname", "helpdesk");

		return "dashboard/index";
		
	}
	
	@GetMapping("/policylist")
	public String policyList(@RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(defaultValue = "") String keyword, Model model) {

		// Newest policies first. PageRequest.of throws IllegalArgumentException when page is
		// negative or size is below 1.
		Pageable pageable = PageRequest.of(page, size, Sort.by("createdAt").descending());
        Page<Policy> result;

        // The default empty keyword lists every policy. Otherwise the same keyword is matched as a
        // case-insensitive substring of either name or category, as the derived query name spells
        // out.
        if (keyword.isEmpty()) {
        	result = policyRepository.findAll(pageable);
        } else {
        	result = policyRepository.findByNameContainingIgnoreCaseOrCategoryContainingIgnoreCase(keyword, keyword, pageable);
        }

        model.addAttribute("policies", result.getContent());
        model.addAttribute("totalPages", result.getTotalPages());
        // The requested page is echoed even when it is past totalPages; the content list is then
        // empty.
        model.addAttribute("currentPage", page);
        model.addAttribute("keyword", keyword);

	model.addAttribute("fragmentname", "policylist");

	return "dashboard/index";
	}
	@GetMapping("/assignpolicy")
	public String assignpolicy(@RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(defaultValue = "") String keyword,Model model) {
		
		
		// Endpoints are ordered by registeredAt, newest first, and searched by hostname or IP
		// substring when a keyword is given.
		Pageable pageable = PageRequest.of(page, size, Sort.by("registeredAt").descending());
        Page<Endpoints> result;

        if (keyword.isEmpty()) {
            result = endPontRepository.findAll(pageable);
        } else {
            result = endPontRepository.findByHostnameContainingIgnoreCaseOrIpAddressContainingIgnoreCase(
                    keyword, keyword, pageable);
        }
        

        List<String> jslist = new ArrayList<String>();
        jslist.add("endpointUpdate.js");
        model.addAttribute("jslist", jslist);
        // The endpoint page goes into the model under the name "clients", not "endpoints".
        model.addAttribute("clients", result.getContent());
        model.addAttribute("totalPages", result.getTotalPages());
        model.addAttribute("currentPage", page);
        model.addAttribute("keyword", keyword);
        model.addAttribute("fragmentname", "assignpolicy");

	return "dashboard/index";
	
	}
	
	
	/**
	 * getById returns a lazy JPA reference, so an unknown id surfaces only when the view first
	 * reads the endpoint's fields, not at this call.
	 */
	@PostMapping("/policy/details")
    public String endpointpolicyDetails(@RequestParam("id") Long id, Model model) {
        // Retrieve endpoint details
        Endpoints endpoint = endPontRepository.getById(id);
        model.addAttribute("endpoint", endpoint);

        // Retrieve all available policies
        List<Policy> policyList = policyRepository.findAll();
        model.addAttribute("policyList", policyList);

        // Retrieve assigned policies for the endpoint
        List<EndpointPolicy> assignedPolicies = endpointPolicyRepository.findByEndpointId(id.intValue());
        model.addAttribute("assignedPolicies", assignedPolicies);

        // Return only the fragment
        return "pages/policyendpoint :: content";
    }
	
	
	@PostMapping("/change-policy")
	@ResponseBody
	public ResponseEntity<String> changePolicyAjax(
	        @RequestParam Integer endpointPolicyId,
	        @RequestParam Integer policyId) throws JsonProcessingException {

	    // A missing mapping throws RuntimeException and a missing policy throws
	    // NoSuchElementException. Both happen before the save, so nothing is changed or broadcast.
	    EndpointPolicy ep = endpointPolicyRepository.findById(endpointPolicyId)
	            .orElseThrow(() -> new RuntimeException("Policy mapping not found"));

	   Policy policy = policyRepository.findById(policyId).orElseThrow();

	    ep.setPolicy(policy);

	    endpointPolicyRepository.save(ep); // Save update to DB
		Map<String, Object> message = new HashMap<>();
    	message.put("type", "policy");
    	Map<String, Object> data = new HashMap<>();
    	data.put("type", "update");
    	message.put("data", data);
        // The notification is built and sent only after the save returns, so listeners are told of
        // a change that is already stored.
        String jsonMessage = new ObjectMapper().writeValueAsString(message);
        webSocketNotifier.broadcast(jsonMessage);
	    return ResponseEntity.ok("Policy updated successfully.");
	}

	
	@PostMapping("/save-policy")
	public String assignPolicy(
	        @RequestParam("endpointId") Long endpointId,
	        @RequestParam("policyId") int policyId,
	        RedirectAttributes redirectAttributes) {
	    // Both lookups throw NoSuchElementException for unknown ids before any row is created.
	    Endpoints endpoint = endPontRepository.findById(endpointId).orElseThrow();
		   Policy policy = policyRepository.findById(policyId).orElseThrow();
	
	    EndpointPolicy ep = new EndpointPolicy();
	    ep.setEndpoint(endpoint);
	    ep.setPolicy(policy);
	    // Each call creates a new mapping row with a fresh random GUID, so submitting the same
	    // endpoint and policy twice stores two rows.
	    ep.setGuid(UUID.randomUUID());
	    ep.setStatus(true);
		
	
	    endpointPolicyRepository.save(ep);
	    // Flash attributes survive the redirect for one request, so the message shows on the
	    // assignpolicy page after the redirect.
	    redirectAttributes.addFlashAttribute("message", "Policy assigned successfully!");
	    return "redirect:/assignpolicy";
	}
	   
	
	@GetMapping("/policyadd")
	public String policyview(Model model){
		
		model.addAttribute("policy", new Policy()); // bind empty policy to form
		model.addAttribute("fragmentname", "policycreate");
        return "dashboard/index"; 

	}
	
	@PostMapping("/savepolicy")
	public String savePolicy(@ModelAttribute Policy policy,
	                         @RequestParam("configJson") String configJson, Model model) {
	    try {
	        ObjectMapper mapper = new ObjectMapper();
	        // The free-form config JSON becomes a Map. Malformed JSON or a non-object value throws
	        // and is handled by the catch below.
	        Map<String, Object> configMap = mapper.readValue(configJson, new TypeReference<Map<String,Object>>(){});
	        policy.setConfig(configMap);
	        policy.setCreatedAt(new java.sql.Timestamp(System.currentTimeMillis()));

	        // Hardcoding client with id = 1
	        Client client = new Client();
	        client.setClientId(1L);
	        policy.setClient(client);
	        policyRepository.save(policy);
	        // After saving, the handler renders the first page of the policy list directly, using
	        // the same sort and size defaults as policyList, instead of redirecting.
	        Pageable pageable = PageRequest.of(0, 10, Sort.by("createdAt").descending());
	        Page<Policy> result = policyRepository.findAll(pageable);
	        model.addAttribute("policies", result.getContent());

	        model.addAttribute("totalPages", result.getTotalPages());
	        model.addAttribute("currentPage", 0);
	        model.addAttribute("keyword","");
	        model.addAttribute("fragmentname", "policylist"); 
	    } catch (Exception e) {
	        // Any failure in parsing or saving re-shows the create form with the error text.
	        // Spring has already put the bound policy in the model, so the entered values remain.
	        model.addAttribute("errorMessage", "Policy not saved: " + e.getMessage());
	        model.addAttribute("fragmentname", "policycreate");
	    }

	    return "dashboard/index";
	    
	}
	
	@GetMapping("/keywords")
	public String keyword(Model model) {
		// Every policy is listed so the page can choose one; its keywords come from /keywords/get.
		model.addAttribute("policies", policyRepository.findAll());

        List<String> jslist = new ArrayList<String>();
        jslist.add("keyword.js");
        model.addAttribute("jslist", jslist);
	
		model.addAttribute("fragmentname", "keyword");
        return "dashboard/index"; 
	}
	
	@PostMapping("/keywords/get")
	public ResponseEntity<List<SensitiveKeyword>> getKeywordsByPolicy(@RequestParam("policyId") Integer policyId) {
	    List<SensitiveKeyword> keywords = keywordRepository.findByPolicy_Id(policyId);
	    return ResponseEntity.ok(keywords);
	}

	@PostMapping("/keywords/add")
	@ResponseBody
	public String addKeyword(@RequestParam("policyId") Integer policyId, @RequestParam("keyword") String keyword,
	        @RequestParam(value = "matchType", required = false) String matchType,
	        @RequestParam(value = "encrypted", required = false) Boolean encrypted)  throws JsonProcessingException {
	    Policy policy = policyRepository.findById(policyId).orElseThrow(() -> new RuntimeException("Policy not found"));

	    SensitiveKeyword k = new SensitiveKeyword();
	    k.setPolicy(policy);
	    k.setKeyword(keyword);
	    k.setMatchType(matchType);
	    // A missing or null encrypted flag is stored as false. Only an explicit true sets it.
	    k.setEncrypted(encrypted != null && encrypted);
	    k.setActive(true);
	    k.setCreatedAt(new java.sql.Timestamp(System.currentTimeMillis()));

	    keywordRepository.save(k);
	    
	    
		// The same policy-update message is sent by changePolicyAjax, savePortPolicy,
		// deleteBlockedUrl, deleteAppControl and saveAppControl.
		Map<String, Object> message = new HashMap<>();
    	message.put("type", "policy");
    	Map<String, Object> data = new HashMap<>();
    	data.put("type", "update");
    	message.put("data", data);
        String jsonMessage = new ObjectMapper().writeValueAsString(message);
        webSocketNotifier.broadcast(jsonMessage);

	    return "Keyword added successfully!";
	}


	
	@GetMapping("/Port")
	public String Port(Model model) {
		model.addAttribute("policies", policyRepository.findAll());
		// Port rules and severity levels are loaded in full, regardless of which policy is
		// selected.
		model.addAttribute("portPolicies",portpolicyService.findAll());
        model.addAttribute("severityLevels", levelService.findAll());


        List<String> jslist = new ArrayList<String>();
        jslist.add("port.js");
        model.addAttribute("jslist", jslist);
		 model.addAttribute("fragmentname", "port");
		return "dashboard/index";
	}
	
	
	/**
	 * A POST that renders a view: it returns the port-policy-list template filled only with the
	 * given policy's port rules.
	 */
	@PostMapping("/policy/{policyId}/ports")
	public String getPortPoliciesByPolicyId(@PathVariable("policyId") int policyId, Model model) {
	    List<PortPolicy> portPolicies = portpolicyService.findByPolicyId(policyId);
	    model.addAttribute("portPolicies", portPolicies);
	    return "pages/port-policy-list";
	}

	@GetMapping("/exedata")
	public String exedata(Model model) {
		
		  model.addAttribute("policies", policyRepository.findAll());

          List<String> jslist = new ArrayList<String>();
          jslist.add("exec.js");
          model.addAttribute("jslist", jslist);
		
			model.addAttribute("fragmentname", "exec");
	        return "dashboard/index";
	}
	
	@PostMapping("/exedata/get")
	public ResponseEntity<List<AppControl>> getexedataByPolicy(@RequestParam("policyId") Integer policyId) {
	    // Like /keywords/get and /urlpolicy/get, this returns the entity list as the body through
	    // ResponseEntity.
	    List<AppControl> controlledApps = appControlRepository.findByPolicy_Id(policyId);
	    return ResponseEntity.ok(controlledApps);
	}

	@GetMapping("/urlpolicy")
	
	public String urlpolicy(Model model) {
		
		  model.addAttribute("policies", policyRepository.findAll());

	      List<String> jslist = new ArrayList<String>();
	      jslist.add("blockurl.js");
	      model.addAttribute("jslist", jslist);
		
			model.addAttribute("fragmentname", "blockurl");
	        return "dashboard/index";
	}
	
	@PostMapping("/urlpolicy/get")
	public ResponseEntity<List<BlockedUrl>> geturlDataByPolicy(@RequestParam("policyId") Integer policyId) {
	    List<BlockedUrl> blockedUrls = blockedUrlRepository.findByPolicy_Id(policyId);
	    return ResponseEntity.ok(blockedUrls);
	}
	
	
	
	@PostMapping("/port-policy/save")
	@ResponseBody
	public ResponseEntity<String> savePortPolicy(@ModelAttribute PortPolicy portPolicy,
	        @RequestParam(required = false) Integer severityId) throws JsonProcessingException {
		// An unknown severityId stores a null severity. When severityId is absent, the severity
		// bound from the form is left untouched.
		if (severityId != null) {
	        Optional<SeverityLevel> severity = levelService.findById(severityId);
	        portPolicy.setSeverity(severity.orElse(null));
	    }

	    // The save happens before the broadcast, and no check of the policy reference is made
	    // here.
	    portpolicyService.save(portPolicy);
	    
	    
		Map<String, Object> message = new HashMap<>();
    	message.put("type", "policy");
    	Map<String, Object> data = new HashMap<>();
    	data.put("type", "update");
    	message.put("data", data);
        String jsonMessage = new ObjectMapper().writeValueAsString(message);
        webSocketNotifier.broadcast(jsonMessage);


	    return ResponseEntity.ok("Saved");
	}

	@PostMapping("/blocked-url/save")
	@ResponseBody
	public ResponseEntity<String> saveBlockedUrl(@RequestParam Integer policyId,
	                                             @RequestParam String url,
	                                             @RequestParam(required = false) String reason) throws JsonProcessingException {
	    Optional<Policy> optionalPolicy = policyRepository.findById(policyId);
	    // An unknown policy gets 400 with no save and no broadcast.
	    if (optionalPolicy.isEmpty()) {
	        return ResponseEntity.badRequest().body("Invalid Policy ID");
	    }

	    BlockedUrl entry = new BlockedUrl();
	    entry.setPolicy(optionalPolicy.get());
	    entry.setUrlPattern(url);
	    entry.setReason(reason);
	    entry.setIsActive(true);
	    entry.setCreatedAt(LocalDateTime.now());

	    blockedUrlRepository.save(entry);
	    
		Map<String, Object> message = new HashMap<>();
    	message.put("type", "policy");
    	Map<String, Object> data = new HashMap<>();
    	data.put("type", "update");
    	// Only this handler and toggleBlockedUrl add "policy":"URL_BLOCK" to the data map; the
    	// other updates send just the "type" entry.
    	data.put("policy", "URL_BLOCK" );
    	message.put("data", data);
        String jsonMessage = new ObjectMapper().writeValueAsString(message);
        webSocketNotifier.broadcast(jsonMessage);

	    return ResponseEntity.ok("Saved");
	}
	
	@DeleteMapping("/blocked-url/delete/{id}")
	@ResponseBody
	public ResponseEntity<String> deleteBlockedUrl(@PathVariable Integer id) throws JsonProcessingException {
	    // An unknown id gets 404 and sends no notification; the broadcast only follows a
	    // successful delete.
	    if (blockedUrlRepository.existsById(id)) {
	        blockedUrlRepository.deleteById(id);
	        
			Map<String, Object> message = new HashMap<>();
	    	message.put("type", "policy");
	    	Map<String, Object> data = new HashMap<>();
	    	data.put("type", "update");
	    	message.put("data", data);
	        String jsonMessage = new ObjectMapper().writeValueAsString(message);
	        webSocketNotifier.broadcast(jsonMessage);

	        return ResponseEntity.ok("Deleted");
	    } else {
	        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("URL not found");
	    }
	}
	
	
	@PostMapping("/blocked-url/toggle/{id}/{toggle}")
	@ResponseBody
	public ResponseEntity<String> toggleBlockedUrl(@PathVariable Integer id,@PathVariable String toggle) throws JsonProcessingException {
	    Optional<BlockedUrl> optionalBlockedUrl = blockedUrlRepository.findById(id);
	    if (optionalBlockedUrl.isPresent()) {
	        BlockedUrl blkURL = optionalBlockedUrl.get();
	        // Only the exact lowercase string "true" activates the entry. Any other segment, such
	        // as "TRUE", "on" or "false", deactivates it.
	        blkURL.setIsActive("true".equals(toggle));
	        blockedUrlRepository.save(blkURL);
	        
			Map<String, Object> message = new HashMap<>();
	    	message.put("type", "policy");
	    	Map<String, Object> data = new HashMap<>();
	    	data.put("type", "update");
	    	data.put("policy", "URL_BLOCK" );
	    	message.put("data", data);
	        String jsonMessage = new ObjectMapper().writeValueAsString(message);
	        webSocketNotifier.broadcast(jsonMessage);
	        return ResponseEntity.ok("Toggled");
	    } else {
	        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("URL not found");
	    }
	}
	
	
	@DeleteMapping("/app-control/delete/{id}")
	@ResponseBody
	public ResponseEntity<String> deleteAppControl(@PathVariable Integer id) throws JsonProcessingException {
	    // Same pattern as deleteBlockedUrl: check existence, delete, broadcast; otherwise 404 with
	    // no notification.
	    if (appControlRepository.existsById(id)) {
	        appControlRepository.deleteById(id);
	        
			Map<String, Object> message = new HashMap<>();
	    	message.put("type", "policy");
	    	Map<String, Object> data = new HashMap<>();
	    	data.put("type", "update");
	    	message.put("data", data);
	        String jsonMessage = new ObjectMapper().writeValueAsString(message);
	        webSocketNotifier.broadcast(jsonMessage);
	        return ResponseEntity.ok("Deleted");
	    } else {
	        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Entry not found");
	    }
	}
	
	@PostMapping("/app-control/save")
	@ResponseBody
	public ResponseEntity<String> saveAppControl(
	        @RequestParam Integer policyId,
	        @RequestParam String appName,
	        @RequestParam ("fileName") String fileName,
	        @RequestParam("filePath") String filePath,
	        @RequestParam(required = false) String filePublisher,
	        @RequestParam String action) throws JsonProcessingException {
		
	    Optional<Policy> optionalPolicy = policyRepository.findById(policyId);
	    if (optionalPolicy.isEmpty()) {
	        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Invalid Policy ID");
	    }

	    AppControl app = new AppControl();
	    app.setPolicy(optionalPolicy.get());
	    app.setAppName(appName);
	    app.setFileName(fileName);
	    // The filePath parameter is stored as the entry's path pattern, unchanged.
	    app.setPathPattern(filePath);

	    // A null or empty publisher leaves the field unset rather than storing an empty string.
	    if (filePublisher != null && !filePublisher.isEmpty()) {
	    	app.setFilePublisher(filePublisher);
	    }

	    

	    // The action string is stored exactly as sent; nothing here checks it against a fixed set
	    // of values.
	    app.setAction(action);
	    app.setIsActive(true);
	    app.setCreatedAt(LocalDateTime.now());

	    appControlRepository.save(app);
	    
		Map<String, Object> message = new HashMap<>();
    	message.put("type", "policy");
    	Map<String, Object> data = new HashMap<>();
    	data.put("type", "update");
    	message.put("data", data);
        String jsonMessage = new ObjectMapper().writeValueAsString(message);
        webSocketNotifier.broadcast(jsonMessage);

	    return ResponseEntity.ok("Saved");
	}
	
	
}
