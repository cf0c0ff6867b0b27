/*
 * Looks up tickets by id through TicketRepository.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.entity.Ticket;
import com.brivobex.dlp.dlp.repository.TicketRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TicketService {

    @Autowired
    private TicketRepository ticketRepository;

    public Ticket findById(Long id) {
        // An absent id raises a RuntimeException that names the id, instead of returning null.
        return ticketRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Ticket not found with ID: " + id));
    }
}
