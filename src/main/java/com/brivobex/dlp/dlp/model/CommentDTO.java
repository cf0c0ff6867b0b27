/*
 * Data carrier for one comment: its text, the commenter's name and the time, with a constructor
 * that takes all three in that order.
 */
package com.brivobex.dlp.dlp.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class CommentDTO {
    private String comment;
    private String commenterName;
    private LocalDateTime commentedAt;
}
