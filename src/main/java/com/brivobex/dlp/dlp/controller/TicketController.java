/*
 * Combines a server-rendered ticket dashboard with JSON endpoints for creating tickets, reading
 * one ticket with its comments and attachments, and changing a ticket's comments, status, priority
 * or assignee. Creation saves the ticket first, then writes each non-empty upload to the upload
 * directory and records its metadata against the saved ticket. Reads and updates fetch the ticket
 * through the ticket service and save changes through the repositories. getTicket relies on
 * getAttachmentDTOs to load stored files from disk as Base64. Commenters are stored only as a UUID
 * and are resolved when read to a client name or a user's full name.
 */
package com.brivobex.dlp.dlp.controller;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.entity.Ticket;
import com.brivobex.dlp.dlp.entity.TicketAttachment;
import com.brivobex.dlp.dlp.entity.TicketComment;
import com.brivobex.dlp.dlp.entity.UserDetails;
import com.brivobex.dlp.dlp.model.CommentDTO;
import com.brivobex.dlp.dlp.model.TicketAttachmentDTO;
import com.brivobex.dlp.dlp.model.TicketDTO;
import com.brivobex.dlp.dlp.repository.AgentVersionRepository;
import com.brivobex.dlp.dlp.repository.ClientRepository;
import com.brivobex.dlp.dlp.repository.SubscriptionPlanRepository;
import com.brivobex.dlp.dlp.repository.TicketAttachmentRepository;
import com.brivobex.dlp.dlp.repository.TicketCommentRepository;
import com.brivobex.dlp.dlp.repository.TicketRepository;
import com.brivobex.dlp.dlp.service.ClientService;
import com.brivobex.dlp.dlp.service.SubscriptionService;
import com.brivobex.dlp.dlp.service.TicketService;
import com.brivobex.dlp.dlp.service.UserDetailsservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class TicketController {

	
	@Autowired
	ClientRepository clientRepository;

	
	@Autowired
	AgentVersionRepository agentVersionRepository;
	@Autowired
	SubscriptionPlanRepository subscriptionPlanRepository;
	@Autowired
	SubscriptionService subscriptionService;
	@Autowired
	ClientService clientService;
	

	@Autowired
	TicketService ticketService;

	@Autowired
	private TicketRepository ticketRepository;

	@Autowired
	private TicketCommentRepository ticketCommentRepository;

	@Autowired
	private TicketAttachmentRepository ticketAttachmentRepository;

	@Autowired
	private UserDetailsservice userDetailsservice;

	@Value("${uploadDir}")
	private String uploadDir;
	
	/**
	 * Unlike the /api save endpoint, this one takes the client as a numeric id, and the status and
	 * assignee come from the DTO.
	 */
	@PostMapping(value = "/tickets/save", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	@ResponseBody
	public ResponseEntity<?> saveTicket(@RequestPart("ticket") TicketDTO ticketDTO,
	                                    @RequestPart(value = "attachments", required = false) List<MultipartFile> attachments) {

	    Ticket ticket = new Ticket();
	    // Long.valueOf throws NumberFormatException, a subclass of IllegalArgumentException, so a
	    // non-numeric client or assignedTo becomes a 400 Invalid input response, as does an
	    // unknown client id.
	    try {
	        // Set ticket properties
	        ticket.setSubject(ticketDTO.getSubject());
	        ticket.setDescription(ticketDTO.getDescription());
	        ticket.setStatus(ticketDTO.getStatus());
	        ticket.setPriority(ticketDTO.getPriority());
	        ticket.setCreatedAt(LocalDateTime.now());
	        ticket.setUpdatedAt(LocalDateTime.now());

	        // Fetch and set Client and AssignedTo
	        ticket.setClient(clientRepository.findById(Long.valueOf(ticketDTO.getClient()))
	                .orElseThrow(() -> new IllegalArgumentException("Client not found")));
	        ticket.setAssignedTo(userDetailsservice.findByid(Long.valueOf(ticketDTO.getAssignedTo())));

	        // Save ticket to get the ID
	        ticket = ticketRepository.save(ticket);

	        // Handle attachments if present
	        if (attachments != null) {
	            for (MultipartFile file : attachments) {
	                // Empty file parts are passed over without error.
	                if (!file.isEmpty()) {
	                    try {
	                        // Generate unique filename
	                        String originalFilename = file.getOriginalFilename();
	                        String fileExtension = "";
	                        if (originalFilename != null && originalFilename.contains(".")) {
	                            // For example, scan.tar.gz keeps only .gz as its extension.
	                            fileExtension = originalFilename.substring(originalFilename.lastIndexOf("."));
	                        }
	                        String newFilename = UUID.randomUUID().toString() + fileExtension;

	                        // File path for storage
	                        Path filePath = Paths.get(uploadDir).resolve(newFilename);
	                        try (InputStream in = file.getInputStream()) {
	                            Files.copy(in, filePath, StandardCopyOption.REPLACE_EXISTING);
	                        }

	                        // Save attachment metadata to DB
	                        TicketAttachment attachment = new TicketAttachment();
	                        // Here the stored name is the generated one, so the uploader's
	                        // original file name is not kept in the database; filePath points at
	                        // the same file.
	                        attachment.setFilename(newFilename);
	                        attachment.setFilePath(filePath.toString());
	                        attachment.setContentType(file.getContentType());
	                        attachment.setUploadedAt(LocalDateTime.now());
	                        attachment.setTicket(ticket);

	                        // The ticket and any attachments saved before a failing file stay in
	                        // the database when the 500 is returned.
	                        ticketAttachmentRepository.save(attachment);
	                    } catch (IOException e) {
	                        // Stop at the first attachment that cannot be saved
	                        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
	                                .body("Error saving attachment: " + file.getOriginalFilename());
	                    }
	                }
	            }
	        }

	        // Returns the request DTO unchanged, so the caller does not receive the generated
	        // ticket id or the stored attachment names.
	        return ResponseEntity.ok(ticketDTO);
	    } catch (IllegalArgumentException e) {
	        // Handle specific validation errors
	        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
	                .body("Invalid input: " + e.getMessage());
	    } catch (Exception e) {
	        // Handle unexpected errors
	        e.printStackTrace();
	        // The stack trace is printed to standard error before the 500 is returned.
	        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
	                .body("An unexpected error occurred: " + e.getMessage());
	    }
	}

	@GetMapping("/ticketDashboard")
	public String showDashboard(Model model) {
	    // All tickets are loaded once, and every figure below is computed in memory from this one
	    // list; status and priority groupings need non-null keys, while assignee counts skip
	    // unassigned tickets.
	    List<Ticket> tickets = ticketRepository.findAll();

	    // Count by status
	    Map<String, Long> statusCount = tickets.stream()
	            .collect(Collectors.groupingBy(Ticket::getStatus, Collectors.counting()));

	    // Count by assignee
	    Map<String, Long> assigneeCount = tickets.stream()
	            .filter(t -> t.getAssignedTo() != null)
	            .collect(Collectors.groupingBy(
	                    t -> t.getAssignedTo().getUsername(),
	                    Collectors.counting()));
	    // by priority
	    Map<String, Long> priorityCount = tickets.stream()
	            .collect(Collectors.groupingBy(Ticket::getPriority, Collectors.counting()));

	    // Count tickets created in the current month and week (based on createdAt)
	    LocalDate startOfMonth = LocalDate.now().withDayOfMonth(1);
	    // with(MONDAY) stays inside the current Monday-to-Sunday week, so on a Sunday it goes back
	    // six days and on a Monday it stays on the same day.
	    LocalDate startOfWeek = LocalDate.now().with(DayOfWeek.MONDAY);
	    // Testing isAfter against the day before the start gives an on-or-after check: a ticket
	    // created on day 1 of the month counts, and one created on the last day of the previous
	    // month does not.
	    long monthlyCreated = tickets.stream()
	            .filter(t -> t.getCreatedAt().toLocalDate().isAfter(startOfMonth.minusDays(1)))
	            .count();
	    // Same inclusive check against this week's Monday.
	    long weeklyCreated = tickets.stream()
	            .filter(t -> t.getCreatedAt().toLocalDate()
	                    .isAfter(startOfWeek.minusDays(1)))
	            .count();
	    model.addAttribute("tickets", tickets);
	    model.addAttribute("statusCount", statusCount);
	    model.addAttribute("assigneeCount", assigneeCount);
	    model.addAttribute("priorityCount", priorityCount);
	    model.addAttribute("totalCount", tickets.size());
	    model.addAttribute("monthlyCreated", monthlyCreated);
	    model.addAttribute("weeklyCreated", weeklyCreated);
	    model.addAttribute("jslist", List.of("ticketDashboard.js"));
	    model.addAttribute("fragmentname", "ticketDashboard");

	    return "dashboard/index"; // view name
	}

	/**
	 * The string id is parsed twice with Long.valueOf, so a non-numeric id throws
	 * NumberFormatException before any lookup; attachments are loaded before the ticket itself.
	 */
	@GetMapping("/api/tickets/{id}")
	@ResponseBody
	public ResponseEntity<?> getTicket(@PathVariable String id) {
	    List<TicketAttachmentDTO> dtos = getAttachmentDTOs(Long.valueOf(id));
	    Ticket ticket = ticketService.findById(Long.valueOf(id));
	    // Map comments to DTOs
	    List<CommentDTO> comments = ticket.getComments().stream()
	            .map(c -> {
	                // Each commenter is resolved per comment with up to two lookups. A client with
	                // that gid wins and shows its client name. Otherwise a user with that gid
	                // shows first and last name joined by a space. If neither matches, the raw
	                // UUID text is shown.
	                UUID commenterId = c.getCommenterId();
	                String displayName = commenterId.toString(); // fallback: show GID as string
	                // Try client
	                Optional<Client> clientOpt = clientRepository.findByGid(commenterId);
	                if (clientOpt.isPresent()) {
	                    displayName = clientOpt.get().getClientName();
	                } else {
	                    // Else try UserDetails
	                    Optional<UserDetails> userOpt = Optional.ofNullable(userDetailsservice.findBygid(commenterId));
	                    if (userOpt.isPresent()) {
	                        UserDetails user = userOpt.get();
	                        displayName = user.getFirstName() + " " + user.getLastName();
	                    }
	                }

	                return new CommentDTO(c.getComment(), displayName, c.getCommentedAt());
	            })
	            .collect(Collectors.toList());

	    Map<String, Object> response = new HashMap<>();
	    response.put("subject", ticket.getSubject());
	    response.put("description", ticket.getDescription());
	    response.put("status", ticket.getStatus());
	    // Only the assignee's numeric id is returned, or null when the ticket is unassigned.
	    response.put("assigned", ticket.getAssignedTo() == null ? null : ticket.getAssignedTo().getId());
	    response.put("priority", ticket.getPriority());
	    response.put("comments", comments);
	    response.put("attachments", dtos);

	    return ResponseEntity.ok(response);
	}

	/**
	 * Public but has no request mapping, so it serves as a helper for getTicket; a ticket with no
	 * attachment rows yields an empty list.
	 */
	public List<TicketAttachmentDTO> getAttachmentDTOs(Long ticketId) {
	    List<TicketAttachment> attachments = ticketAttachmentRepository.findByTicket_TicketId(ticketId);

	    return attachments.stream().map(attachment -> {
	        TicketAttachmentDTO dto = new TicketAttachmentDTO();
	        dto.setId(attachment.getId());
	        dto.setFilename(attachment.getFilename());
	        dto.setContentType(attachment.getContentType());
	        // uploadedAt is sent as LocalDateTime.toString, which is ISO-8601 text.
	        dto.setUploadedAt(attachment.getUploadedAt().toString());

	        // A missing or unreadable file does not fail the request; its entry is still listed,
	        // with null base64Data.
	        try {
	            byte[] fileBytes = Files.readAllBytes(Path.of(attachment.getFilePath()));
	            String base64Encoded = Base64.getEncoder().encodeToString(fileBytes);
	            dto.setBase64Data(base64Encoded);
	        } catch (Exception e) {
	            dto.setBase64Data(null);
	        }

	        return dto;
	    }).collect(Collectors.toList());
	}

	/**
	 * The comment is saved through its own repository and records the commenter only as the given
	 * gid, which getTicket later resolves to a display name.
	 */
	@PostMapping("/api/tickets/{id}/comments")
	@ResponseBody
	public ResponseEntity<?> addComment(@PathVariable Long id, @RequestParam String text, @RequestParam UUID gid) {
		Ticket ticket = ticketService.findById(id);
		TicketComment comment = new TicketComment();
		comment.setComment(text);
		comment.setCommenterId(gid);
		comment.setTicket(ticket);
		comment.setCommentedAt(LocalDateTime.now());
		ticketCommentRepository.save(comment);

		return ResponseEntity.ok().build();
	}

	@PostMapping("/tickets/{id}/status")
	@ResponseBody
	public ResponseEntity<?> updateStatus(@PathVariable Long id, @RequestParam String status) {
		// The status string is stored exactly as sent; this endpoint and the priority and assignee
		// updates leave updatedAt untouched.
		Ticket ticket = ticketService.findById(id);
		ticket.setStatus(status);
		ticketRepository.save(ticket);
		return ResponseEntity.ok().build();
	}

	@PostMapping("/tickets/{id}/ticketPriority")
	@ResponseBody
	public ResponseEntity<?> ticketPriority(@PathVariable Long id, @RequestParam String Priority) {
		Ticket ticket = ticketService.findById(id);
		ticket.setPriority(Priority);
		ticketRepository.save(ticket);
		return ResponseEntity.ok().build();
	}

	@PostMapping("/tickets/{id}/assignusers")
	@ResponseBody
	public ResponseEntity<?> assignusers(@PathVariable Long id, @RequestParam String assignusers) {
		Ticket ticket = ticketService.findById(id);
		// assignusers carries one user id as text, parsed with Integer.parseInt; a non-numeric
		// value throws before the ticket is changed.
		UserDetails assignee = userDetailsservice.findByid(Integer.parseInt(assignusers));
		ticket.setAssignedTo(assignee);
		ticketRepository.save(ticket);
		return ResponseEntity.ok().build();
	}

	

}
