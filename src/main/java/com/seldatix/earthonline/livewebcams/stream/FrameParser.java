/*
 * Splits a multipart MJPEG byte stream into frame bodies. The caller appends each chunk read from
 * the network and then calls extractFrame. That call keeps the buffer trimmed so the current
 * part's header sits at its start, and it returns a body only once the next part's header has
 * arrived. The position fields carry progress between calls, so one parser must serve one stream
 * in order.
 */
package com.seldatix.earthonline.livewebcams.stream;

import com.seldatix.earthonline.livewebcams.util.ByteUtils;

import java.io.ByteArrayOutputStream;

class FrameParser
{
    private final static byte[] contentTypeLower = "content-type:".getBytes();
    private final static byte[] contentTypeUpper = "CONTENT-TYPE:".getBytes();
    private final static int contentTypeLength = contentTypeLower.length;

    /**
     * -1 means not found yet. Once found, headerStart is 0, because the buffer is trimmed to begin
     * at the header.
     */
    private int headerStart = -1;
    private int frameStart = -1;
    private int searchFrom = -1;

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    void append(byte[] tempBuffer, int bytesRead)
    {
        buffer.write(tempBuffer, 0, bytesRead);
    }

    byte[] extractFrame()
    {
        byte[] array = buffer.toByteArray();

        if(headerStart == -1)
        {
            headerStart = indexOfContentType(array, 0);

            if (headerStart == -1)
            {
                buffer.reset();
                // With no header yet, only the last 12 bytes (one less than the 13-byte marker)
                // are kept, so a marker split across two reads is still found.
                buffer.write(array, Math.max(0, array.length - contentTypeLength + 1), Math.min(array.length, contentTypeLength - 1));
                return null;
            }
            else
            {
                buffer.reset();
                buffer.write(array, headerStart, array.length - headerStart);
                array = buffer.toByteArray();
                headerStart = 0;
            }
        }

        if (frameStart == -1)
        {
            // The body starts after the blank line (CR LF CR LF) that ends the part header; adding
            // 4 skips those bytes.
            frameStart = indexOfHeaderEnd(array, contentTypeLength);
            if (frameStart == -1)
            {
                return null;
            }

            frameStart += 4;
        }

        int startSearchFrom = searchFrom == -1 ? frameStart : searchFrom;
        int nextFrameHeaderPosition = indexOfContentType(array, startSearchFrom);

        if (nextFrameHeaderPosition != -1)
        {
            // Walks back from the next header to the nearest pair of '-' bytes, so the body ends
            // just after that pair.
            int boundaryPosition = indexOfBoundary(array, nextFrameHeaderPosition);

            byte[] result = ByteUtils.copyOfRange(array, frameStart, boundaryPosition);

            buffer.reset();
            // The next part's header now sits at position 0, so headerStart stays 0 and the next
            // call only looks for its blank line.
            buffer.write(array, nextFrameHeaderPosition, array.length - nextFrameHeaderPosition);

            headerStart = 0;
            frameStart = -1;
            searchFrom = -1;

            return result;
        }

        // The next search resumes 12 bytes before the end, so a marker cut by the chunk edge is
        // still found.
        searchFrom = array.length - contentTypeLength + 1;

        return null;
    }

    int size()
    {
        return buffer.size();
    }

    private int indexOfContentType(byte[] buffer, int start)
    {
        for(int i = start; i < buffer.length - contentTypeLength + 1; i++)
        {
            boolean found = true;

            for (int j = 0; j < contentTypeLength; j++)
            {
                // Each byte may match either case on its own, so mixed-case markers such as
                // Content-Type: are found.
                if((contentTypeLower[j] != buffer[(i + j)]) && (contentTypeUpper[j] != buffer[(i + j)]))
                {
                    found = false;

                    break;
                }
            }

            if (found)
            {
                return i;
            }
        }

        return -1;
    }

    private int indexOfHeaderEnd(byte[] buffer, int start)
    {
        for(int i = start; i < buffer.length - 4; i++)
        {
            if((buffer[i] == 13) && (buffer[(i + 1)] == 10) && (buffer[(i + 2)] == 13) && (buffer[(i + 3)] == 10))
            {
                return i;
            }
        }

        return -1;
    }

    private int indexOfBoundary(byte[] buffer, int from)
    {
        for(int i = from; i >= 2; i--)
        {
            if (buffer[(i - 2)] == 45 && buffer[(i - 1)] == 45)
            {
                return i;
            }
        }

        return -1;
    }
}
