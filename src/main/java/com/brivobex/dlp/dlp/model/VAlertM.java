/*
 * Plain mutable holder for three strings (a type, a violation and some content), each set and read
 * only through its setter and getter.
 */
package com.brivobex.dlp.dlp.model;

public class VAlertM {
    private String type;
    private String violation;
    private String content;

    public String getType() { return type; }
    public String getViolation() { return violation; }
    public String getContent() { return content; }
    public void setType(String type) { this.type = type; }
    public void setViolation(String violation) { this.violation = violation; }
    public void setContent(String content) { this.content = content; }
}
