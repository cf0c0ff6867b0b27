/*
 * Registers one ModelMapper as a Spring bean so other components can have it injected.
 */
package com.brivobex.dlp.dlp.config;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ModelMapperConfig {
    @Bean
    public ModelMapper modelMapper() {
        return new ModelMapper();
    }
}
