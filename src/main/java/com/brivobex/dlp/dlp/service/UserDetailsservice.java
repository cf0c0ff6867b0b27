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
	
	public UserDetails findByUsername(String username) {
        Optional<UserDetails> user = Optional.ofNullable(userRepository.findByEmail(username));
        return user.orElseThrow(() -> new RuntimeException("User not found with username: " + username));
    }

    public UserDetails findBygid(UUID gid) {
    	Optional<UserDetails> user = Optional.ofNullable(userRepository.findByGid(gid));
        return user.orElseThrow(() -> new RuntimeException("User not found with gid: " + gid));
    }
    
    public UserDetails findByid(long gid) {
    	Optional<UserDetails> user = userRepository.findById(gid);
        return user.orElseThrow(() -> new RuntimeException("User not found with gid: " + gid));
    }

}
