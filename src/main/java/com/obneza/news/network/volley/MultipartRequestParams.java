/*
 * Collects text fields and file streams in insertion order and writes them as one
 * multipart/form-data body: all text parts first, then all file parts, then the closing boundary.
 * getContentType and getBody must come from the same instance, because both use the boundary fixed
 * from the clock when the object is created.
 */
package com.obneza.news.network.volley;

import com.obneza.news.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 请求的参数：文本字段和文件
 */
public class MultipartRequestParams {

    private static final String LINE_END = "\r\n";

    private final String boundary = "----ObnezaFormBoundary" + System.currentTimeMillis();

    /**
     * LinkedHashMap keeps the order of insertion. Putting an existing key again replaces its value
     * but keeps its first position.
     */
    private final Map<String, String> stringParams = new LinkedHashMap<>();
    private final Map<String, FileWrapper> fileParams = new LinkedHashMap<>();

    public MultipartRequestParams() {
    }

    public void put(String key, String value) {
        // A null key or value is dropped without any error.
        if (key != null && value != null) {
            stringParams.put(key, value);
        }
    }

    public void put(String key, InputStream in, String fileName) {
        if (key != null && in != null) {
            fileParams.put(key, new FileWrapper(in, fileName));
        }
    }

    String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 生成请求体，读完后关闭文件流
     */
    byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            // For field name=a, each text part is "--B", then a Content-Disposition line, then a
            // Content-Type line, an empty line and "a". Every line ends in CRLF, and B is the
            // boundary.
            write(out, "--" + boundary + LINE_END);
            write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
            write(out, LINE_END);
            write(out, entry.getValue() + LINE_END);
        }
        for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
            FileWrapper file = entry.getValue();
            write(out, "--" + boundary + LINE_END);
            write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                    + (file.fileName == null ? "nofilename" : file.fileName) + "\"" + LINE_END);
            write(out, "Content-Type: application/octet-stream" + LINE_END);
            write(out, LINE_END);
            try {
                // The whole file is read into memory, and the stream is closed even if reading
                // fails. After getBody, the params hold no readable file data.
                out.write(FileUtils.readBytes(file.inputStream));
            } finally {
                file.inputStream.close();
            }
            write(out, LINE_END);
        }
        // The closing delimiter is the boundary with two trailing dashes, as the multipart format
        // requires.
        write(out, "--" + boundary + "--" + LINE_END);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static class FileWrapper {
        final InputStream inputStream;
        final String fileName;

        FileWrapper(InputStream inputStream, String fileName) {
            this.inputStream = inputStream;
            this.fileName = fileName;
        }
    }
}
