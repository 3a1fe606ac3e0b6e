// A stand-in for the game's server (the real one cannot be had). It answers the game's five kinds
// of GET request on 127.0.0.1 only, each in the form its client parses, from the request and from
// what earlier requests told it (kept in memory until it stops):
//   /enter     competition entry (RequestCanvas): "|status|text|score URL|tag|score so far|entrants|"
//   /score/TAG a catch's score in a competition (GameCanvas): an integer to add to the total
//   /trophy    trophy submission (GameScreenCanvas): an answer code ("6": register first)
//   /register  registration (ProfileForm): a status character, then the message
//   /info/...  the three info pages (InfoScreen): plain text
// Replies are Windows-1251 bytes, which the game maps back to Cyrillic. The hidden (shifted) fields
// of the requests are never decoded. A plain socket is used instead of com.sun.net.httpserver,
// because the game's requests carry raw non-ASCII characters (a catch's hidden fields) that
// com.sun.net.httpserver refuses with 400 before any handler runs.
// Run: java stubs/GameServer.java PORT   (the resources point the game at port 8765)

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    static final Charset CP1251 = Charset.forName("windows-1251");

    // What earlier requests told the server
    static final Map<String, String> logins = new LinkedHashMap<>();    // login -> code (ProfileForm)
    static final Map<String, Entry> entries = new LinkedHashMap<>();   // device (as sent) -> entry
    static final Map<String, Integer> trophies = new LinkedHashMap<>(); // player name -> accepted

    static class Entry {
        int tag, points, catches;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("game server stand-in on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            String header;
            String host = "localhost";
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                if (header.toLowerCase().startsWith("host:")) {
                    host = header.substring(5).trim();
                }
            }
            // "GET target HTTP/1.1"; the target runs from the first space to the last one.
            int first = requestLine == null ? -1 : requestLine.indexOf(' ');
            int last = requestLine == null ? -1 : requestLine.lastIndexOf(' ');
            String target = first < 0 ? "" : (last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1));
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
            String body;
            synchronized (GameServer.class) {
                body = answer(path, params, host);
            }
            System.out.println(requestLine + "\n  -> " + (body == null ? "404" : body.replace("\n", "\\n")));
            byte[] bytes = body == null ? "not found".getBytes() : body.replace('ё', 'е').replace('Ё', 'Е').getBytes(CP1251);
            String status = body == null ? "404 Not Found" : "200 OK";
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=windows-1251\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            System.out.println("request failed: " + e);
        }
    }

    // One line of the request, its bytes kept as ISO-8859-1 characters
    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    // Fields as sent (first of each name wins); percent-encoded values are left encoded
    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.putIfAbsent(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    static String answer(String path, Map<String, String> p, String host) {
        if (path.equals("/enter")) {
            return enter(p, host);
        }
        if (path.startsWith("/score/")) {
            return score(path.substring(7), p);
        }
        if (path.equals("/trophy")) {
            return trophy(p);
        }
        if (path.equals("/register")) {
            return register(p);
        }
        if (path.equals("/info/players")) {
            return players();
        }
        if (path.equals("/info/results")) {
            return results();
        }
        if (path.equals("/info/trophies")) {
            return trophyList();
        }
        return null;
    }

    // RequestCanvas: its device id comes percent-encoded in "d"; "u" (id and token) stays hidden.
    static String enter(Map<String, String> p, String host) {
        String device = p.getOrDefault("d", "");
        if (!isPercentEncoded(device) || p.getOrDefault("u", "").isEmpty()) {
            return "request not understood"; // no leading separator: the client's error branch
        }
        if (logins.isEmpty()) {
            return "|2|Игрок не зарегистрирован|Пройдите регистрацию|"; // unknown player
        }
        Entry entry = entries.get(device);
        if (entry == null) {
            entry = new Entry();
            entry.tag = entries.size() + 1;
            entries.put(device, entry);
        }
        return "|1|Заявка принята|http://" + host + "/score/" + entry.tag + "|" + entry.tag + "|"
                + entry.points + "|" + entries.size() + "|";
    }

    // GameCanvas: the catch's weight field "s" is hidden; its length (the weight's digit count,
    // the weight and 1-3 random digits) gives about one point per digit of the weight.
    static String score(String tag, Map<String, String> p) {
        Entry entry = null;
        for (Entry e : entries.values()) {
            if (String.valueOf(e.tag).equals(tag)) {
                entry = e;
            }
        }
        String weight = p.getOrDefault("s", "");
        if (entry == null || weight.isEmpty()) {
            return ""; // no such entry (e.g. the server was restarted): the client marks a failure
        }
        int points = Math.max(1, weight.length() - 4);
        entry.points += points;
        entry.catches++;
        return String.valueOf(points);
    }

    // GameScreenCanvas: answer codes "1" accepted, "2" incomplete request, "6" register first;
    // the player's name comes percent-encoded in "n".
    static String trophy(Map<String, String> p) {
        for (String field : new String[] {"k", "a", "b", "e", "h", "n"}) {
            if (p.getOrDefault(field, "").isEmpty()) {
                return "2";
            }
        }
        if (!isPercentEncoded(p.getOrDefault("l", ""))) {
            return "2";
        }
        if (logins.isEmpty()) {
            return "6";
        }
        String name = percentDecode(p.get("n"));
        trophies.merge(name, 1, Integer::sum);
        return "1";
    }

    // ProfileForm: login and code percent-encoded in "l" and "k". Status "1" goes on to the
    // menu, "0" and "2" back to the form.
    static String register(Map<String, String> p) {
        String login = percentDecode(p.getOrDefault("l", "")).trim();
        String code = percentDecode(p.getOrDefault("k", ""));
        if (login.isEmpty()) {
            return "0Введите логин";
        }
        if (code.isEmpty()) {
            return "0Введите код";
        }
        String known = logins.get(login);
        if (known == null) {
            logins.put(login, code);
            return "1Регистрация прошла успешно. Ваш логин: " + login;
        }
        if (known.equals(code)) {
            return "1Вы уже зарегистрированы, " + login;
        }
        return "2Логин " + login + " занят. Введите другой логин или верный код";
    }

    static String players() {
        if (logins.isEmpty()) {
            return "Пока никто не зарегистрирован.";
        }
        StringBuilder text = new StringBuilder("Зарегистрировано игроков: " + logins.size() + "\n");
        for (String login : logins.keySet()) {
            text.append(login).append('\n');
        }
        return text.toString();
    }

    static String results() {
        if (entries.isEmpty()) {
            return "Соревнование идет, участников пока нет.";
        }
        StringBuilder text = new StringBuilder("Участников: " + entries.size() + "\n");
        for (Entry e : entries.values()) {
            text.append("Номер ").append(e.tag).append(": уловов ").append(e.catches)
                    .append(", очков ").append(e.points).append('\n');
        }
        return text.toString();
    }

    static String trophyList() {
        if (trophies.isEmpty()) {
            return "Трофеев пока нет.";
        }
        StringBuilder text = new StringBuilder("Принятые трофеи:\n");
        for (Map.Entry<String, Integer> t : trophies.entrySet()) {
            text.append(t.getKey()).append(": ").append(t.getValue()).append('\n');
        }
        return text.toString();
    }

    // The game's encodeHex: "%" and the Windows-1251 code in two hex digits
    static boolean isPercentEncoded(String s) {
        return s.matches("(%[0-9a-fA-F]{2})+");
    }

    static String percentDecode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%') {
                int end = i + 1;
                while (end < s.length() && end < i + 3 && Character.digit(s.charAt(end), 16) >= 0) {
                    end++;
                }
                if (end > i + 1) {
                    bytes.write(Integer.parseInt(s.substring(i + 1, end), 16));
                }
                i = end;
            } else {
                bytes.write(c);
                i++;
            }
        }
        return new String(bytes.toByteArray(), CP1251);
    }
}
