/*
 * Provides a zero-padding helper bean: padWithZeros(42, 5) yields "00042", and a wider number is
 * never truncated.
 */
package com.brivobex.dlp.dlp.common;

import org.springframework.stereotype.Component;

@Component("formatUtils")
public class FormatUtils {

    public String padWithZeros(int number, int width) {
        return String.format("%0" + width + "d", number);
    }
}
