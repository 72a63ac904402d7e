/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxParams (the afinal library is not served by any
 * registry). Holds the fields of a request: string fields and file fields (a stream with its file
 * name and content type). A sender (BaseAPI) sends it as a URL-encoded form when it holds no file
 * (getParamString()) and as a multipart/form-data body otherwise (isMultipart(),
 * getContentType(), writeMultipartBody()).
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private static final String ENCODING = "UTF-8";
    private static final Charset UTF_8 = Charset.forName(ENCODING);
    private static final String BOUNDARY = "----AjaxParamsBoundary7MA4YWxkTrZu0gW";

    /** A file field: the stream to send, its file name and its content type. */
    public static class FileWrapper {
        public final InputStream inputStream;
        public final String fileName;
        public final String contentType;

        public FileWrapper(InputStream inputStream, String fileName, String contentType) {
            this.inputStream = inputStream;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        public String getFileName() {
            return fileName != null ? fileName : "nofilename";
        }

        public String getContentType() {
            return contentType != null ? contentType : "application/octet-stream";
        }
    }

    private final Map<String, String> mUrlParams = new LinkedHashMap<String, String>();
    private final Map<String, FileWrapper> mFileParams = new LinkedHashMap<String, FileWrapper>();

    public AjaxParams() {
    }

    /** A string field; a null key or value is left out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            mUrlParams.put(key, value);
        }
    }

    /** A file field: the file is opened here, so a missing file throws at once. */
    public void put(String key, File file) throws FileNotFoundException {
        put(key, new FileInputStream(file), file.getName(), "application/octet-stream");
    }

    /** A file field sent from a stream, with its file name and content type. */
    public void put(String key, InputStream stream, String fileName, String contentType) {
        if (key != null && stream != null) {
            mFileParams.put(key, new FileWrapper(stream, fileName, contentType));
        }
    }

    public Map<String, String> getUrlParams() {
        return Collections.unmodifiableMap(mUrlParams);
    }

    public Map<String, FileWrapper> getFileParams() {
        return Collections.unmodifiableMap(mFileParams);
    }

    /** True when the fields hold a file, so that they go out as multipart/form-data. */
    public boolean isMultipart() {
        return !mFileParams.isEmpty();
    }

    /** The string fields URL-encoded (UTF-8) as "a=1&b=2", for a form body or a query string. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), ENCODING)).append('=')
                        .append(URLEncoder.encode(e.getValue(), ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The Content-Type header of the body: a URL-encoded form, or multipart with its boundary. */
    public String getContentType() {
        return isMultipart() ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=" + ENCODING;
    }

    /**
     * Writes the fields as a multipart/form-data body (string fields first, then the files, each
     * stream read to its end and closed) to out, with the boundary of getContentType().
     */
    public void writeMultipartBody(OutputStream out) throws IOException {
        for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n");
            write(out, "Content-Type: text/plain; charset=" + ENCODING + "\r\n\r\n");
            write(out, e.getValue());
            write(out, "\r\n");
        }
        for (Map.Entry<String, FileWrapper> e : mFileParams.entrySet()) {
            FileWrapper file = e.getValue();
            write(out, "--" + BOUNDARY + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getFileName() + "\"\r\n");
            write(out, "Content-Type: " + file.getContentType() + "\r\n\r\n");
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = file.inputStream.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                file.inputStream.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        out.flush();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(UTF_8));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getParamString());
        for (Map.Entry<String, FileWrapper> e : mFileParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append("=FILE");
        }
        return sb.toString();
    }
}
