/*
 * Builds a Volley multipart/form-data request whose body is collected in memory. The constructor
 * fixes one random boundary. Each of addStringPart, addBinaryPart and addFilePart appends one
 * complete part to the shared mOutputStream: a boundary line, Content-Type, Content-Disposition
 * and transfer-encoding headers, a blank line, the data and a CRLF. When Volley asks for the body,
 * getBody appends the closing boundary and returns the buffered bytes, and getBodyContentType puts
 * the same boundary in the header. All parts must therefore be added before the request is sent.
 */
package cn.drarara.city.client.net.http;

import android.text.TextUtils;

import cn.drarara.city.client.net.volley.UTF8_StringRequest;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MultipartRequest extends UTF8_StringRequest {
    /*
     * 常量：
     * BODY_CONTENT_TYPE为POST的请求头数据，包括了boundary，
     * CONTENTTYPE, CONTENT_DISPOSITION,
     * TYPE_TEXT_CHARSET，TYPE_OCTET_STREAM，表示数据块的请求头，
     * 一个数据块一个
     */
    private final String BODY_CONTENT_TYPE = "multipart/form-data;"
            + "boundary=";
    private final String NEW_LINE_STR = "\r\n";
    private final String CONTENT_TYPE = "Content-Type: ";
    private final String CONTENT_DISPOSITION = "Content-Disposition: ";
    private final String TYPE_TEXT_CHARSET = "text/plain; charset=UTF-8";
    private final String TYPE_OCTET_STREAM = "application/octet-stream";
    /**
     * Both encoding headers end in two CRLFs: the first ends the header line, and the second is
     * the blank line that separates a part's headers from its data.
     */
    private final byte[] BINARY_ENCODING = "Content-Transfer-Encoding: binary\r\n\r\n"
            .getBytes();
    private final byte[] BIT_ENCODING = "Content-Transfer-Encoding: 8bit\r\n\r\n"
            .getBytes();
    /**
     * 分界线
     */
    private String mBoundary = null;

    /**
     * 节点输出流，用来存储请求数据。
     * 下面的三种addXXPart方法将数据写入此流中
     */
    ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

    /**
     * 分界线常量
     */
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    /**
     * 构造方法，生成分界线并设置超时策略
     *
     * @param method
     * @param url
     * @param listener
     * @param errorListener
     */
    public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // The boundary is generated once per request, so the Content-Type header and every part
        // delimiter share it. The retry policy set next gives each attempt 5000 ms, allows zero
        // retries and uses a backoff multiplier of 1.0.
        mBoundary = generateBoundary();
        //设置超时时间为5秒
        setRetryPolicy(new DefaultRetryPolicy( 5000, 0, 1.0f));
    }

    /**
     * 默认使用Post请求
     *
     * @param url
     * @param listener
     * @param errorListener
     */
    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    /**
     * 随机生成分隔符
     */
    private final String generateBoundary() {
        // Builds 30 characters, each drawn from the 64 symbols in MULTIPART_CHARS.
        final StringBuffer buf = new StringBuffer();
        final Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buf.toString();
    }

    /**
     * 写入分隔符
     */
    private void writeFirstBoundary() throws IOException {
        // Writes "--" + boundary + CRLF, which opens every part, not only the first one.
        mOutputStream.write(("--" + mBoundary + "\r\n").getBytes());
    }

    /**
     * 将数据写入OutputStream中
     *
     * @param paramName      关键字
     * @param rawData        数据
     * @param type           数据类型
     * @param encodingBytes  编码类型
     * @param fileName       文件名
     */
    private void writeToOutputStream(String paramName, byte[] rawData, String type, byte[] encodingBytes, String fileName) {
        try {
            // The writes follow the multipart part layout in this order. An IOException is only
            // printed, so the caller gets no signal and the part may be left half written.
            writeFirstBoundary();
            mOutputStream.write((CONTENT_TYPE + type + NEW_LINE_STR).getBytes());
            mOutputStream.write(getContentDispositionBytes(paramName,
                    fileName));
            mOutputStream.write(encodingBytes);
            mOutputStream.write(rawData);
            mOutputStream.write(NEW_LINE_STR.getBytes());
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts null and only prints a failure to close.
     */
    private void closeSilently(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取Content-Disposition的字节数据
     */
    private byte[] getContentDispositionBytes(String paramName,
                                              String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CONTENT_DISPOSITION + "form-data; name=\""
                + paramName + "\"");
        // A filename is added only when it is non-empty. For key "avatar" and file "a.png" the
        // line is Content-Disposition: form-data; name="avatar"; filename="a.png" followed by
        // CRLF.
        if (!TextUtils.isEmpty(fileName)) {
            stringBuilder.append("; filename=\"" + fileName + "\"");
        }
        stringBuilder.append(NEW_LINE_STR);
        return stringBuilder.toString().getBytes();
    }

    /**
     * 将普通字符串、文本信息转化为字节流并写入OutputStream中
     *
     * @param paramName 关键字
     * @param value     数据信息
     */
    public void addStringPart(String paramName, String value) {
        // Text parts pass an empty file name, so no filename attribute is written.
        // value.getBytes() uses the default charset, and a null value throws NullPointerException.
        writeToOutputStream(paramName, value.getBytes(), TYPE_TEXT_CHARSET, BIT_ENCODING, "");
    }

    /**
     * 将二进制流转化为字节流并写入OutputStream中
     *
     * @param paramName 关键字
     * @param rawData   数据
     */
    public void addBinaryPart(String paramName, byte[] rawData) {
        // Binary parts are typed application/octet-stream and always carry the file name
        // "no-file".
        writeToOutputStream(paramName, rawData, TYPE_OCTET_STREAM, BINARY_ENCODING, "no-file");
    }

    /**
     * 将文件转化为字节流并写入OutputStream中
     *
     * @param key  关键字
     * @param file 文件
     */
    public void addFilePart(String key, File file) {
        InputStream fis = null;
        try {
            // The file is opened before anything is written, so a missing file throws here and
            // leaves the buffer unchanged.
            fis = new FileInputStream(file);
            writeFirstBoundary();
            mOutputStream.write((CONTENT_TYPE + TYPE_OCTET_STREAM + NEW_LINE_STR)
                    .getBytes());
            mOutputStream.write(getContentDispositionBytes(key, file.getName()));
            mOutputStream.write(BINARY_ENCODING);
            final byte[] tmp = new byte[4096];
            int len;
            // Copies the file in chunks of up to 4096 bytes until read returns -1. For example, a
            // 10000-byte file is copied as 4096, 4096 and then 1808 bytes.
            while ((len = fis.read(tmp)) != -1) {
                mOutputStream.write(tmp, 0, len);
            }
            mOutputStream.flush();
            mOutputStream.write(NEW_LINE_STR.getBytes());
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure. closeSilently skips null when the file could not
            // be opened.
            closeSilently(fis);
        }
    }

    /**
     * With boundary X this returns "multipart/form-data;boundary=X", which must match the
     * delimiter written before each part.
     */
    @Override
    public String getBodyContentType() {
        // 返回分块请求自己定义的请求头Content-Type的值
        return BODY_CONTENT_TYPE + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Each call appends another terminator to the same buffer. The IOException is wrapped in
        // AuthFailureError because that is the only checked exception getBody may throw.
        try {
            // 每次返回之前都要在写入流的底部写入--boundary--表示最后一个块数据，服务器用来读取结束的标志
            final String endString = "--" + mBoundary + "--\r\n";
            mOutputStream.write(endString.getBytes());
        } catch (final IOException e) {
            throw new AuthFailureError(e.getMessage(), e);
        }

        // 将OutputStream中的数据通过字节流转化为byte[]返回
        return mOutputStream.toByteArray();
    }
}
