/*
 * Serves JSON endpoints under /api to any origin, covering ticket listings, ticket creation with
 * file uploads, ticket counts and client subscriptions. Ticket listings and counts read straight
 * from the ticket repository, and entity fields are copied into DTOs by hand. Saving a ticket
 * first saves the ticket row. It then writes each uploaded file to the upload directory under a
 * random name, records the file's metadata against the saved ticket, and sends the file contents
 * back as Base64. Subscriptions come from the subscription service, and each one gets a display
 * status based on its end date.
 */
package com.brivobex.dlp.dlp.controller;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.entity.ClientSubscription;
import com.brivobex.dlp.dlp.entity.Ticket;
import com.brivobex.dlp.dlp.entity.TicketAttachment;
import com.brivobex.dlp.dlp.model.ClientSubscriptionDTO;
import com.brivobex.dlp.dlp.model.SubscriptionPlanDTO;
import com.brivobex.dlp.dlp.model.TicketAttachmentDTO;
import com.brivobex.dlp.dlp.model.TicketDTO;
import com.brivobex.dlp.dlp.model.TicketResponseDTO;
import com.brivobex.dlp.dlp.repository.ClientRepository;
import com.brivobex.dlp.dlp.repository.TicketAttachmentRepository;
import com.brivobex.dlp.dlp.repository.TicketRepository;
import com.brivobex.dlp.dlp.service.ClientService;
import com.brivobex.dlp.dlp.service.SubscriptionService;
import com.brivobex.dlp.dlp.service.UserDetailsservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api")
@CrossOrigin(origins = "*")
public class ApiController {

	
	@Autowired
	SubscriptionService subscriptionService;

	
	@Autowired
	private TicketRepository ticketRepository;

	@Autowired
	ClientService clientService;

	

	@Autowired
	private TicketAttachmentRepository ticketAttachmentRepository;
	
	@Autowired
	private UserDetailsservice userDetailsservice;

	@Autowired
	ClientRepository clientRepository;
	
	@GetMapping("/tickets/by-client/{clientId}")
	public ResponseEntity<List<TicketDTO>> getTicketsByClient(@PathVariable UUID clientId) {
	    // Tickets are matched by the client's UUID gid, but the DTO's client field is filled from
	    // the numeric client id, so the two identifiers take different forms.
	    List<Ticket> tickets = ticketRepository.findByClient_Gid(clientId);

	    List<TicketDTO> ticketDTOs = tickets.stream().map(ticket -> {
	        TicketDTO dto = new TicketDTO();
	        dto.setTicketId(ticket.getTicketId());
	        dto.setSubject(ticket.getSubject());
	        dto.setDescription(ticket.getDescription());
	        dto.setStatus(ticket.getStatus());
	        dto.setPriority(ticket.getPriority());
	        dto.setCreatedAt(ticket.getCreatedAt());
	        dto.setClient(String.valueOf(ticket.getClient().getClientId()));
	        // A ticket may have no assignee; it then gets a null assignedTo instead of failing on
	        // getId.
	        dto.setAssignedTo(ticket.getAssignedTo() == null ? null : String.valueOf(ticket.getAssignedTo().getId()));

	        return dto;
	    }).collect(Collectors.toList());

	    return ResponseEntity.ok(ticketDTOs);
	}
	

	 /**
	  * Uploaded attachments are written into this directory; if it does not exist, Files.copy
	  * throws NoSuchFileException, an IOException, which saveTicket turns into a 500.
	  */
	 @Value("${uploadDir}")
	    private String uploadDir;

	/**
	 * Expects a multipart request with a JSON part named ticket and optional file parts named
	 * attachments; the DTO's status and assignedTo values are not used.
	 */
	@PostMapping(value = "/tickets/save", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	@ResponseBody
	public ResponseEntity<?> saveTicket(
	        @RequestPart("ticket") TicketDTO ticketDTO,
	        @RequestPart(value = "attachments", required = false) List<MultipartFile> attachments) {
	    
	    // A malformed client UUID or an unknown client raises IllegalArgumentException, which
	    // becomes a 400 with the message under error; a null client value makes UUID.fromString
	    // throw NullPointerException, which lands in the generic 500 branch.
	    try {
	        // 1. Create and set ticket properties
	        Ticket ticket = new Ticket();
	        ticket.setSubject(ticketDTO.getSubject());
	        ticket.setDescription(ticketDTO.getDescription());
	        ticket.setStatus("open"); // Always open for new tickets
	        ticket.setPriority(ticketDTO.getPriority());
	        ticket.setCreatedAt(LocalDateTime.now());
	        ticket.setUpdatedAt(LocalDateTime.now());

	        // 2. Set client
	        ticket.setClient(
	            clientRepository.findByGid(UUID.fromString(ticketDTO.getClient()))
	                .orElseThrow(() -> new IllegalArgumentException("Client not found"))
	        );

	        // 3. Set assigned user (user ID 1)
	        ticket.setAssignedTo(userDetailsservice.findByid(1L));

	        // 4. Save ticket to get ID
	        Ticket savedTicket = ticketRepository.save(ticket);

	        // 5. Process attachments
	        List<TicketAttachmentDTO> attachmentDTOs = new ArrayList<>();
	        
	        // A missing attachments part and an empty list both lead straight to a response with
	        // an empty attachment list; empty file parts are skipped one by one.
	        if (attachments != null && !attachments.isEmpty()) {
	            for (MultipartFile file : attachments) {
	                if (!file.isEmpty()) {
	                    // Generate unique filename
	                    String originalFilename = file.getOriginalFilename();
	                    String fileExtension = "";
	                    // Only the text from the last dot onward is kept: report.final.pdf gives
	                    // .pdf and README gives no extension, so the name on disk is a fresh UUID
	                    // plus that suffix.
	                    if (originalFilename != null && originalFilename.contains(".")) {
	                        fileExtension = originalFilename.substring(originalFilename.lastIndexOf("."));
	                    }
	                    String newFilename = UUID.randomUUID().toString() + fileExtension;
	                    
	                    // File path for storage
	                    Path filePath = Paths.get(uploadDir).resolve(newFilename);
	                    try (InputStream in = file.getInputStream()) {
	                        // try-with-resources closes the upload stream even when the copy
	                        // fails.
	                        Files.copy(in, filePath, StandardCopyOption.REPLACE_EXISTING);
	                    }
	                    
	                    // Save attachment metadata to DB
	                    TicketAttachment attachment = new TicketAttachment();
	                    // The database keeps the uploader's original name, while the copy on disk
	                    // uses the generated name held in filePath.
	                    attachment.setFilename(originalFilename);
	                    attachment.setFilePath(filePath.toString());
	                    attachment.setContentType(file.getContentType());
	                    attachment.setUploadedAt(LocalDateTime.now());
	                    attachment.setTicket(savedTicket);
	                    
	                    // Each row is saved inside the loop right after its file is written, not
	                    // in one batch afterwards.
	                    ticketAttachmentRepository.save(attachment);
	                    
	                    // Create DTO for response
	                    String base64Content = Base64.getEncoder().encodeToString(Files.readAllBytes(filePath));
	                    
	                    // Each file is read back from disk and sent as Base64, so the response is
	                    // roughly four thirds the size of the uploads.
	                    TicketAttachmentDTO dto = new TicketAttachmentDTO();
	                    dto.setFilename(originalFilename);
	                    dto.setContentType(file.getContentType());
	                    dto.setBase64Data(base64Content);
	                    attachmentDTOs.add(dto);
	                }
	            }
	        }

	        // 6. Create response DTO
	        TicketResponseDTO responseDTO = new TicketResponseDTO();
	        // Built from the saved entity, so the generated ticketId is included.
	        responseDTO.setTicketId(savedTicket.getTicketId());
	        responseDTO.setSubject(savedTicket.getSubject());
	        responseDTO.setDescription(savedTicket.getDescription());
	        responseDTO.setStatus(savedTicket.getStatus());
	        responseDTO.setPriority(savedTicket.getPriority());
	        responseDTO.setCreatedAt(savedTicket.getCreatedAt());
	        responseDTO.setAttachments(attachmentDTOs);

	        return ResponseEntity.ok(responseDTO);
	        
	    } catch (IllegalArgumentException e) {
	        // Reached for an unknown client or a malformed client UUID.
	        return ResponseEntity.badRequest().body(Map.of("error", e.getMessage()));
	    } catch (IOException e) {
	        // Covers failures while writing an attachment or reading it back.
	        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
	            .body(Map.of("error", "File processing error: " + e.getMessage()));
	    } catch (Exception e) {
	        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
	            .body(Map.of("error", "Unexpected error: " + e.getMessage()));
	    }
	}

	
	  /**
	   * Loads every ticket and groups them in memory by status; Collectors.groupingBy throws
	   * NullPointerException on a null key, so each ticket needs a non-null status. Example: open,
	   * open, closed gives {open=2, closed=1}.
	   */
	  @GetMapping("/statusCount")
	  public Map<String, Long> getStatusCount() { return
	 ticketRepository.findAll() .stream()
	  .collect(Collectors.groupingBy(Ticket::getStatus,
	  Collectors.counting())); }
	 

	/**
	 * Same in-memory grouping as the status count, keyed by priority, with the same non-null
	 * requirement.
	 */
	@GetMapping("/priorityCount")
	public Map<String, Long> getPriorityCount() {
		return ticketRepository.findAll().stream()
				.collect(Collectors.groupingBy(Ticket::getPriority, Collectors.counting()));
	}

	/**
	 * Takes the client's UUID gid; the service decides which subscriptions are returned, and each
	 * one is flattened into a DTO with a nested plan summary.
	 */
	@GetMapping("/SubscriptionService/{gid}")
	public List<ClientSubscriptionDTO> getSubscriptionsByClientGid(@PathVariable UUID gid) {
		
		
		return subscriptionService.getAllActivePlansbyClientGid(gid).stream().map(sub -> {

			ClientSubscriptionDTO dto = new ClientSubscriptionDTO();
			dto.setSubscriptionId(sub.getSubscriptionId());
			dto.setClientName(sub.getClient().getClientName());
			dto.setPlanName(sub.getPlan().getPlanName());
			dto.setStartDate(sub.getStartDate());
			dto.setEndDate(sub.getEndDate());
			dto.setTrail(sub.getIsTrial());
			dto.setClientId(sub.getClient().getClientId());
			// The derived state overrides the stored status only after expiry: an end date of
			// yesterday reports INACTIVE, an end date of today is not before today and reports the
			// stored status, and a null end date also reports the stored status.
			LocalDate today = LocalDate.now();
			if (sub.getEndDate() != null && sub.getEndDate().isBefore(today)) {
				dto.setIsActive("INACTIVE");
			} else {
			dto.setIsActive(sub.getStatus());
			}
		

			// Set plan
			SubscriptionPlanDTO planDTO = new SubscriptionPlanDTO();
			planDTO.setPlanId(sub.getPlan().getPlanId());
			planDTO.setPlanName(sub.getPlan().getPlanName());
			planDTO.setPrice(sub.getPlan().getPrice());
			dto.setPlan(planDTO);
			return dto;
		}).collect(Collectors.toList());

	}
	
	

}
