/*
 * Pushes two server-sent event streams to browser clients: one carries the full endpoint list and
 * the other carries violation alerts. The WebSocket handler calls broadcastUpdate after an
 * endpoint registers or goes offline, and calls broadcastViolation after it logs a violation.
 */
package com.brivobex.dlp.dlp.restController;

import com.brivobex.dlp.dlp.entity.Endpoints;
import com.brivobex.dlp.dlp.model.VAlertM;
import com.brivobex.dlp.dlp.repository.EndPontRepository;

import java.time.Duration;
import java.util.List;

import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;

@RestController
@CrossOrigin(origins = "*")
public class ClientSseController {

    private final EndPontRepository endPontRepository;

    private final Sinks.Many<List<Endpoints>> sink;

    public ClientSseController(EndPontRepository endPontRepository) {
        this.endPontRepository = endPontRepository;
        // replay().latest() keeps only the most recent list, so a subscriber that connects later
        // first receives the last broadcast list instead of waiting for the next change.
        this.sink = Sinks.many().replay().latest();
    }

    @GetMapping(value = "/Endpoint/stream")
    public Flux<ServerSentEvent<List<Endpoints>>> streamClients() {
        // Two sources are merged: lists pushed by broadcastUpdate and a fresh findAll every 10
        // seconds. Each call builds its own interval, so every open stream runs its own periodic
        // query.
        return sink.asFlux()
                .map(data -> ServerSentEvent.builder(data).build())
                .mergeWith(
                        Flux.interval(Duration.ofSeconds(10))
                                .map(tick -> ServerSentEvent.builder(endPontRepository.findAll()).build())
                );
    }

    public void broadcastUpdate() {
        List<Endpoints> endpoints = endPontRepository.findAll();
        // The emit result is not checked, so a value the sink rejects produces no error for the
        // caller.
        sink.tryEmitNext(endpoints);
    }

    //VIOLATION

    private final Sinks.Many<VAlertM> violationSink = Sinks.many().multicast().directBestEffort();

    @GetMapping(value = "/violation/stream")
    public Flux<ServerSentEvent<VAlertM>> streamViolations() {
        // A multicast best-effort sink keeps no history, so a client sees only violations emitted
        // after it subscribes, and a subscriber with no pending demand misses that alert.
        return violationSink.asFlux()
                .map(data -> ServerSentEvent.builder(data).build());
    }

    public void broadcastViolation(VAlertM message) {
        violationSink.tryEmitNext(message);
    }
}
