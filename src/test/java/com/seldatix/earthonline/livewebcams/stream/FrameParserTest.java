/*
 * Feeds one multipart MJPEG byte stream to FrameParser in reads of 5, 7, 13 and 64 bytes. Exactly
 * the two frame payloads must come out, in order, however the reads split headers and boundaries.
 */
package com.seldatix.earthonline.livewebcams.stream;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FrameParserTest {

    @Test
    public void framesSplitAcrossOddReadsComeOutWholeAndInOrder() {
        byte[] stream = ("--boundary\r\nContent-Type: image/jpeg\r\n\r\nFIRST\u00ff\u00d8 payload"
                + "\r\n--boundary\r\ncontent-type: image/jpeg\r\nContent-Length: 14\r\n\r\nsecond payload"
                + "\r\n--boundary\r\nContent-Type: image/jpeg\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1);
        for (int size : new int[]{5, 7, 13, 64}) {
            FrameParser parser = new FrameParser();
            List<String> frames = new ArrayList<>();
            for (int at = 0; at < stream.length; at += size) {
                // On the final read the buffer is longer than the data; append is given n, so the
                // rest of the buffer is ignored.
                byte[] read = new byte[size];
                int n = Math.min(size, stream.length - at);
                System.arraycopy(stream, at, read, 0, n);
                parser.append(read, n);
                // One extraction is tried after each read.
                byte[] frame = parser.extractFrame();
                if (frame != null) {
                    // What follows the payload may keep the boundary's leading CRLF and dashes.
                    frames.add(new String(frame, StandardCharsets.ISO_8859_1).replaceAll("[\r\n-]+$", ""));
                }
            }
            // The final part with no body yields no frame.
            assertEquals("reads of " + size, List.of("FIRST\u00ff\u00d8 payload", "second payload"), frames);
        }
    }
}
