/*
 * Implements Spring Security's UserDetailsService over UserRepository and returns the
 * application's UserDetails entity, whose type must satisfy Spring's UserDetails for the override
 * to compile. loadUserByUsername throws UsernameNotFoundException as the framework expects. The
 * other lookups, by email, gid or id, throw RuntimeException when nothing matches.
 */
package com.brivobex.dlp.dlp.service;

import com.brivobex.dlp.dlp.entity.UserDetails;
import com.brivobex.dlp.dlp.repository.UserRepository;

import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsservice implements UserDetailsService {

	@Autowired
	private UserRepository userRepository;

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		return userRepository.findByUserName(username)
				.orElseThrow(() -> new UsernameNotFoundException("User not found with username: " + username));
	}
	
	/**
	 * Matches the argument against email, not user name. The repository returns the entity or
	 * null, and Optional.ofNullable turns a null into the exception.
	 */
	public UserDetails findByUsername(String username) {
        return Optional.ofNullable(userRepository.findByEmail(username)).orElseThrow(() -> new RuntimeException("User not found with username: " + username));
    }

    public UserDetails findBygid(UUID gid) {
        return Optional.ofNullable(userRepository.findByGid(gid)).orElseThrow(() -> new RuntimeException("User not found with gid: " + gid));
    }
    
    public UserDetails findByid(long id) {
        return userRepository.findById(id).orElseThrow(() -> new RuntimeException("User not found with gid: " + id));
    }

}
