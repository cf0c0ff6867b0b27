/*
 * Data carrier for an attachment, with the upload time as text and the file content as a Base64
 * string.
 */
package com.brivobex.dlp.dlp.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TicketAttachmentDTO {
    private Long id;
    private String filename;
    private String contentType;
    private String uploadedAt;
    private String base64Data;
}
