// Part of the portal server stand-in (see PortalServer): the portal's file endpoints. Uploads
// (multipart, with the fields mailId and password and the part "file"): /upload/head sets the
// user's portrait; /upload/source stores a resource (fields resourceId, resourceName,
// resourceFlag; for a share also share=1, resourceAuthor, mails and the part "cover");
// /upload/backup stores a backed-up resource. Each answers "0", or "9" for a bad login. Every
// stored file is served by GET /files/..., as are placeholder portrait and cover images.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Files implements HttpHandler {
    private final Portal portal;
    private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
    private int next = 1;

    Files(Portal portal) {
        this.portal = portal;
        stored.put("default/head.png", square(new Color(0x6699cc)));
        stored.put("default/cover.png", square(new Color(0xcc9966)));
    }

    /** A plain one-colour placeholder image. */
    private static byte[] square(Color c) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            byte[] data;
            synchronized (this) {
                data = stored.get(path.substring("/files/".length()));
            }
            if (data == null) {
                PortalServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                PortalServer.send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", data);
            }
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            PortalServer.send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        Multipart form = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] file = form.files.get("file");
        boolean ok = false;
        if (file != null && path.equals("/upload/head")) {
            ok = portal.auth(form.fields) != null
                    && portal.setHead(form.fields, store("head/" + (next++) + ext(form.fileNames.get("file"), ".jpg"), file));
        } else if (file != null && path.equals("/upload/source") && portal.auth(form.fields) != null) {
            String id = form.fields.getOrDefault("resourceId", "");
            String coverUrl = form.files.containsKey("cover")
                    ? store("cover/" + (next++) + ext(form.fileNames.get("cover"), ".png"), form.files.get("cover")) : null;
            store("res/" + id, file);
            ok = portal.resourceUploaded(form.fields, coverUrl);
        } else if (file != null && path.equals("/upload/backup") && portal.auth(form.fields) != null) {
            String id = form.fields.getOrDefault("resourceId", "");
            String user = Portal.md5(form.fields.get("mailId"));
            ok = portal.backupUploaded(form.fields, store("backup/" + user + "/" + id, file));
        }
        PortalServer.send(ex, 200, "text/plain; charset=utf-8", (ok ? "0" : "9").getBytes(StandardCharsets.UTF_8));
    }

    private static String ext(String fileName, String otherwise) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? otherwise : fileName.substring(dot);
    }

    /** Keeps a file and returns the URL it is served at. */
    private synchronized String store(String name, byte[] data) {
        stored.put(name, data);
        StringBuilder url = new StringBuilder(portal.base()).append("/files");
        for (String segment : name.split("/")) {
            url.append('/').append(PortalServer.pathEscape(segment));
        }
        return url.toString();
    }
}
