// Stand-in for the art-style server: takes the multipart upload of the art-style screens on
// 127.0.0.1 (part "image" = the photo, "resid" = the style id, "sign" = RequestSigner's hex MD5
// of the photo) and answers 200 with the photo in that style as a PNG; a bad request gets 400,
// any path but "/" 404. A run or test points the app at it through HttpRequest's setting: in the
// SharedPreferences file HttpRequest.ADDRESS_PREFS, the origin the screen names (e.g.
// "http://upload.example") = getBaseUrl().
package unnamed;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StyleTransferServer extends LoopbackHttpServer {

    /** The styles this server knows, by id: 1 sketch, 2 poster, 3 sepia, 4 invert, 5 mosaic. */
    private static final int SKETCH = 1, POSTER = 2, SEPIA = 3, INVERT = 4, MOSAIC = 5;
    private static final int MOSAIC_BLOCK = 8;

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 0 && !path.equals("/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] answer;
            try {
                Map<String, byte[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                        exchange.getRequestBody().readAllBytes());
                byte[] image = parts.get("image");
                byte[] resid = parts.get("resid");
                byte[] sign = parts.get("sign");
                if (image == null || resid == null || sign == null
                        || !md5Hex(image).equals(new String(sign, StandardCharsets.US_ASCII).trim())) {
                    throw new IllegalArgumentException("image, resid and a matching sign are needed");
                }
                BufferedImage photo = ImageIO.read(new ByteArrayInputStream(image));
                if (photo == null) {
                    throw new IllegalArgumentException("image is not a picture");
                }
                int styleId = Integer.parseInt(new String(resid, StandardCharsets.US_ASCII).trim());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(applyStyle(photo, styleId), "png", png);
                answer = png.toByteArray();
            } catch (IllegalArgumentException e) {
                byte[] message = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(400, message.length);
                exchange.getResponseBody().write(message);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /**
     * The photo in the style: every pixel of the answer is worked out from the photo's pixels.
     */
    static BufferedImage applyStyle(BufferedImage photo, int styleId) {
        int w = photo.getWidth(), h = photo.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = photo.getRGB(x, y);
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                switch (styleId) {
                    case SKETCH: {
                        // dark strokes where the brightness changes, white paper elsewhere
                        int l = luma(c);
                        int dx = Math.abs(luma(photo.getRGB(Math.min(x + 1, w - 1), y)) - l);
                        int dy = Math.abs(luma(photo.getRGB(x, Math.min(y + 1, h - 1))) - l);
                        r = g = b = 255 - clamp(2 * (dx + dy));
                        break;
                    }
                    case POSTER:
                        r = r / 64 * 85;
                        g = g / 64 * 85;
                        b = b / 64 * 85;
                        break;
                    case SEPIA: {
                        int sr = clamp((int) (0.393 * r + 0.769 * g + 0.189 * b));
                        int sg = clamp((int) (0.349 * r + 0.686 * g + 0.168 * b));
                        int sb = clamp((int) (0.272 * r + 0.534 * g + 0.131 * b));
                        r = sr;
                        g = sg;
                        b = sb;
                        break;
                    }
                    case INVERT:
                        r = 255 - r;
                        g = 255 - g;
                        b = 255 - b;
                        break;
                    case MOSAIC: {
                        // the mean colour of the pixel's block
                        int x0 = x / MOSAIC_BLOCK * MOSAIC_BLOCK, y0 = y / MOSAIC_BLOCK * MOSAIC_BLOCK;
                        int x1 = Math.min(x0 + MOSAIC_BLOCK, w), y1 = Math.min(y0 + MOSAIC_BLOCK, h);
                        long sr = 0, sg = 0, sb = 0;
                        for (int by = y0; by < y1; by++) {
                            for (int bx = x0; bx < x1; bx++) {
                                int p = photo.getRGB(bx, by);
                                sr += (p >> 16) & 0xff;
                                sg += (p >> 8) & 0xff;
                                sb += p & 0xff;
                            }
                        }
                        int n = (x1 - x0) * (y1 - y0);
                        r = (int) (sr / n);
                        g = (int) (sg / n);
                        b = (int) (sb / n);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("unknown style " + styleId);
                }
                out.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    private static int luma(int c) {
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * The parts of a multipart/form-data body by their form name.
     */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) {
                    boundary = param.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            throw new IllegalArgumentException("not a multipart/form-data upload");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // the closing delimiter
            }
            int headersEnd = indexOf(body, headerEnd, start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII), start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                throw new IllegalArgumentException("broken multipart body");
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.US_ASCII);
            String name = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    int i = line.indexOf("name=\"");
                    if (i >= 0) {
                        name = line.substring(i + 6, line.indexOf('"', i + 6));
                    }
                }
            }
            int contentStart = headersEnd + headerEnd.length;
            byte[] content = new byte[next - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (name != null) {
                parts.put(name, content);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
