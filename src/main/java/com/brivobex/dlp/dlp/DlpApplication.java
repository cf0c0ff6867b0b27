/*
 * Starts the Spring Boot application, which scans and wires the controllers, security rules and
 * WebSocket setup below.
 */
package com.brivobex.dlp.dlp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DlpApplication {

	public static void main(String[] args) {
		SpringApplication.run(DlpApplication.class, args);
	}
}
