// Stand-in for the wallpaper server, which can't be had: a small working server on the JDK's
// com.sun.net.httpserver that answers every path the app builds from the wallpapers in
// wallpapers.csv (or the file named by -Dwxstub.data), the request and what earlier requests
// changed (users, favourites, downloads, the live wallpaper's shown id).
// Settings (system properties): wxstub.data, wxstub.token (the token it serves, firefly by
// default), wxstub.version (the version word the update check answers; firefly is the app's own),
// wxstub.community (a URL or Off), wxstub.ads (appId%wx%unitId; absent turns ads off),
// wxstub.pageSize, wxstub.budgetNanos (the time a page may take before it answers 3000).
package wxstub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Parses the CSV rows after the header into Wallpaper records, then serves every request through
 * handle. Paths ending in .png or starting with Render_Requestor go to the image builders, others
 * go to answer, and any RuntimeException becomes a bare 404. Both branches run under the server's
 * lock, as do shownBy and downloadsOf, so the users, favourites, downloads, shown and images maps
 * are touched by one request at a time. config numbers device ids from 1 in first-seen order.
 * Favourite toggles and full.png fetches feed the rankings, counts and Fav flags that later pages
 * report, and generated PNGs are cached by colour and size.
 */
public final class WallpaperServer {

    /** The token the server serves; -Dwxstub.token moves it on, as a newer server would. */
    static String token() {
        return System.getProperty("wxstub.token", "firefly");
    }

    static final class Wallpaper {
        int id;
        String category;
        boolean editorsPick;
        int width;
        int height;
        int colour;
    }

    private final List<Wallpaper> wallpapers = new ArrayList<>();
    private final Map<String, Integer> users = new HashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final Map<Integer, Integer> downloads = new HashMap<>();
    private final Map<String, String> shown = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer server;

    private WallpaperServer(List<String> rows) throws IOException {
        for (String row : rows.subList(1, rows.size())) {
            if (row.trim().isEmpty()) {
                continue;
            }
            String[] cells = row.split(",");
            Wallpaper w = new Wallpaper();
            w.id = Integer.parseInt(cells[0].trim());
            w.category = cells[1].trim();
            w.editorsPick = cells[2].trim().equals("1");
            w.width = Integer.parseInt(cells[3].trim());
            w.height = Integer.parseInt(cells[4].trim());
            w.colour = Integer.parseInt(cells[5].trim().substring(1), 16);
            wallpapers.add(w);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port with the shipped data, or the file -Dwxstub.data names. */
    public static WallpaperServer start() throws IOException {
        String data = System.getProperty("wxstub.data");
        if (data != null) {
            return new WallpaperServer(Files.readAllLines(Paths.get(data)));
        }
        try (InputStream in = WallpaperServer.class.getResourceAsStream("wallpapers.csv")) {
            return new WallpaperServer(List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")));
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The id that this user's live wallpaper last reported, or null. */
    public synchronized String shownBy(String token) {
        return shown.get(token);
    }

    public synchronized int downloadsOf(int id) {
        return downloads.getOrDefault(id, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "text/plain; charset=utf-8";
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
            synchronized (this) {
                if (path[path.length - 1].endsWith(".png") || path[0].equals("Render_Requestor")) {
                    body = image(path);
                    type = "image/png";
                } else {
                    String text = answer(path);
                    body = text.getBytes(StandardCharsets.UTF_8);
                    if (text.startsWith("<")) {
                        type = "text/html; charset=utf-8";
                    }
                }
            }
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String answer(String[] p) {
        String last = p[p.length - 1];
        if (p[0].equals("aham_kim") && last.equals("Init.wx")) {
            if (!p[2].equals(token())) {
                return "The wallpaper service is under maintenance. Please try again in a little while.";
            }
            return config(p[1]);
        }
        if (p[0].equals("updates")) {
            return System.getProperty("wxstub.version", "firefly");
        }
        if (last.equals("data_frun.wx")) {
            Set<String> categories = categories();
            return "<h3>What's new</h3><p>" + wallpapers.size() + " wallpapers in " + categories.size()
                    + " categories: " + String.join(", ", categories) + ".</p>";
        }
        if (p[0].equals("users") && last.equals("feedback.wx")) {
            return "<html><body><h2>Feedback</h2><p>User " + p[1] + ", tell us what you think of WX.</p></body></html>";
        }
        if (p[0].equals("categories") && last.equals("List.wx")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (String name : categories()) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("name", name);
                item.put("image", url() + "image/" + inCategory(name).get(0).id + "/preview.png");
                list.add(item);
            }
            return new Gson().toJson(list);
        }
        if (p[0].equals("108") && last.equals("List.wx")) {
            return page(inCategory(decode(p[4])), p);
        }
        if (last.equals("List.wx")) {
            List<Wallpaper> list = list(p[0], user(p[1]));
            return list == null ? "0" : page(list, p);
        }
        if (p[0].equals("favourite") && last.equals("Do.wx")) {
            Set<Integer> mine = favourites.computeIfAbsent(user(p[1]), k -> new LinkedHashSet<>());
            Integer id = Integer.valueOf(p[3]);
            if (mine.remove(id)) {
                return "removed";
            }
            mine.add(id);
            return "added";
        }
        if (p[0].equals("wxlive") && last.equals("Choose.wx")) {
            List<String> choices = new ArrayList<>();
            choices.add("All");
            choices.addAll(categories());
            return new Gson().toJson(choices);
        }
        if (p[0].equals("wxlive") && last.equals("Generate.dx")) {
            return live(decode(p[1]), p[3], p[4], p[5]);
        }
        if (p[0].equals("cwipe") && last.equals("Act.wx")) {
            shown.put(p[1], p[2]);
            return p[2];
        }
        throw new IllegalArgumentException("no such path");
    }

    private String config(String deviceId) {
        Integer user = users.get(deviceId);
        if (user == null) {
            user = users.size() + 1;
            users.put(deviceId, user);
        }
        Map<String, String> names = new LinkedHashMap<>();
        String[] keys = {"99", "100", "101", "102", "103", "104", "105", "106", "107", "108", "109", "110"};
        String[] values = {url(), "welcome", "home", "favourites", "mostdownloaded", "updates",
                "mostfavourite", "editorpicks", "categories", "108", "favourite", "wxlive"};
        for (int i = 0; i < keys.length; i++) {
            names.put(keys[i], values[i]);
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("bhavan", user);
        model.put("sanketa", names);
        model.put("community", System.getProperty("wxstub.community", url() + "community"));
        String ads = System.getProperty("wxstub.ads");
        if (ads != null) {
            model.put("prasara", Base64.getEncoder().encodeToString(ads.getBytes(StandardCharsets.UTF_8)));
        }
        model.put("patrasankhya", pageSize());
        return Base64.getEncoder().encodeToString(new Gson().toJson(model).getBytes(StandardCharsets.UTF_8));
    }

    private static int pageSize() {
        return Integer.getInteger("wxstub.pageSize", 20);
    }

    private int user(String number) {
        return Integer.parseInt(number);
    }

    private Set<String> categories() {
        Set<String> names = new LinkedHashSet<>();
        for (Wallpaper w : wallpapers) {
            names.add(w.category);
        }
        return names;
    }

    private List<Wallpaper> inCategory(String category) {
        List<Wallpaper> list = new ArrayList<>();
        for (Wallpaper w : newestFirst()) {
            if (category.equals("All") || w.category.equals(category)) {
                list.add(w);
            }
        }
        return list;
    }

    private List<Wallpaper> newestFirst() {
        List<Wallpaper> list = new ArrayList<>(wallpapers);
        list.sort(Comparator.comparingInt((Wallpaper w) -> w.id).reversed());
        return list;
    }

    private List<Wallpaper> list(String name, int user) {
        List<Wallpaper> list = new ArrayList<>();
        switch (name) {
            case "home":
                return newestFirst();
            case "editorpicks":
                for (Wallpaper w : newestFirst()) {
                    if (w.editorsPick) {
                        list.add(w);
                    }
                }
                return list;
            case "favourites":
                Set<Integer> mine = favourites.getOrDefault(user, Collections.emptySet());
                for (Wallpaper w : newestFirst()) {
                    if (mine.contains(w.id)) {
                        list.add(w);
                    }
                }
                return list;
            case "mostfavourite":
                list = newestFirst();
                list.sort(Comparator.comparingInt((Wallpaper w) -> -favouriteCount(w.id)));
                return list;
            case "mostdownloaded":
                list = newestFirst();
                list.sort(Comparator.comparingInt((Wallpaper w) -> -downloads.getOrDefault(w.id, 0)));
                return list;
            default:
                return null;
        }
    }

    private int favouriteCount(int id) {
        int count = 0;
        for (Set<Integer> set : favourites.values()) {
            if (set.contains(id)) {
                count++;
            }
        }
        return count;
    }

    /**
     * One page of the list, paths {list}/{user}/{token}/{page}/... : 2000 for another token, 3000
     * when building it took longer than the time budget (-Dwxstub.budgetNanos).
     */
    private String page(List<Wallpaper> list, String[] p) {
        long start = System.nanoTime();
        if (!p[2].equals(token())) {
            return "2000";
        }
        int user = user(p[1]);
        int page = Integer.parseInt(p[3]);
        int pageSize = pageSize();
        int from = (page - 1) * pageSize;
        if (page < 1 || from >= list.size()) {
            return "1000";
        }
        Map<String, Map<String, Object>> reply = new LinkedHashMap<>();
        for (Wallpaper w : list.subList(from, Math.min(from + pageSize, list.size()))) {
            reply.put(String.valueOf(w.id), entry(w, user));
        }
        if (System.nanoTime() - start >= Long.getLong("wxstub.budgetNanos", Long.MAX_VALUE)) {
            return "3000";
        }
        return new Gson().toJson(reply);
    }

    private Map<String, Object> entry(Wallpaper w, int user) {
        String image = url() + "image/" + w.id + "/";
        int bytes = image(w, w.width, w.height).length;
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("Thumbnail", image + "thumb.png");
        e.put("Preview", image + "preview.png");
        e.put("URL", image + "full.png");
        e.put("SMURI", image + "small.png");
        e.put("FXIF", "WX_" + w.id + ".png");
        e.put("SBytes", bytes);
        e.put("Syz", String.format("%.1f KB", bytes / 1024.0));
        e.put("WRes", w.width);
        e.put("HRes", w.height);
        e.put("FC", w.category);
        e.put("DC", w.editorsPick ? "Editor's pick" : "WX Wallpapers");
        e.put("Content", "<b>" + w.category + " " + w.id + "</b><br>" + w.width + " x " + w.height + ", "
                + String.format("#%06X", w.colour) + ", " + downloads.getOrDefault(w.id, 0) + " downloads, "
                + favouriteCount(w.id) + " favourites");
        e.put("Fav", favourites.getOrDefault(user, Collections.emptySet()).contains(w.id));
        return e;
    }

    /** The next batch of five after currentId ("1": from the start), or 1000 when none follow. */
    private String live(String category, String currentId, String width, String height) {
        List<Wallpaper> list = inCategory(category);
        Collections.reverse(list);
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).id).equals(currentId)) {
                from = i + 1;
            }
        }
        if (from >= list.size()) {
            return "1000";
        }
        Map<String, Map<String, String>> reply = new LinkedHashMap<>();
        for (Wallpaper w : list.subList(from, Math.min(from + 5, list.size()))) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(w.id));
            item.put("URL", url() + "image/" + w.id + "/" + width + "x" + height + ".png");
            reply.put(String.valueOf(w.id), item);
        }
        return new Gson().toJson(reply);
    }

    private Wallpaper find(String id) {
        for (Wallpaper w : wallpapers) {
            if (String.valueOf(w.id).equals(id)) {
                return w;
            }
        }
        throw new IllegalArgumentException("no wallpaper " + id);
    }

    /** image/{id}/{thumb|preview|small|full|WxH}.png and Render_Requestor/{id}/{token}/{w}/{h}/Load.wx */
    private byte[] image(String[] p) {
        if (p[0].equals("Render_Requestor")) {
            return image(find(p[1]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        }
        Wallpaper w = find(p[1]);
        String kind = p[2].substring(0, p[2].length() - 4);
        switch (kind) {
            case "thumb":
                return image(w, w.width / 10, w.height / 10);
            case "preview":
                return image(w, w.width / 4, w.height / 4);
            case "small":
                return image(w, 128, 128);
            case "full":
                downloads.merge(w.id, 1, Integer::sum);
                return image(w, w.width, w.height);
            default:
                String[] size = kind.split("x");
                return image(w, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
    }

    /** A PNG of the given size filled with the wallpaper's colour (one-entry palette). */
    private byte[] image(Wallpaper w, int width, int height) {
        String key = w.colour + "/" + width + "x" + height;
        byte[] png = images.get(key);
        if (png != null) {
            return png;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{1, 3, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "PLTE", new byte[]{(byte) (w.colour >> 16), (byte) (w.colour >> 8), (byte) w.colour});
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + (width + 7) / 8];
                for (int y = 0; y < height; y++) {
                    deflate.write(row);
                }
            }
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        images.put(key, png);
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
