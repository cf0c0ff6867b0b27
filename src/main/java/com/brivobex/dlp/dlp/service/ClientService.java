/*
 * Loads one client by id through ClientRepository, turning a missing row into a RuntimeException
 * that names the id rather than returning null.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.entity.Client;
import com.brivobex.dlp.dlp.repository.ClientRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientService {

    @Autowired
    private ClientRepository clientRepository;

    public Client getClientById(Long clientId) {
        return clientRepository.findById(clientId)
                .orElseThrow(() -> new RuntimeException("Client not found with ID: " + clientId));
    }
}
