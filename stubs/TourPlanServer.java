/*
 * Stand-in for the tour_plan server, which can't be had here: a small working server on the JDK's
 * com.sun.net.httpserver that answers the app's form POSTs to /tour_plan/app_<name>.php in the
 * formats of ../shared/SERVER.md. Users, beats, route plans and the lowest accepted app version are
 * seeded from stubs/tour_plan_seed.txt; tour plans and confirmed months are kept in memory while it
 * runs. Start it on the address of the app's server_url setting:
 *
 *     java stubs/TourPlanServer.java [port, default 8085] [seed file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TourPlanServer {

    static final String NO_DATE = "0000-00-00";
    static final List<String> DAY_TYPES = List.of("Work Day", "Holiday", "Leave", "Weekly Off");
    static final List<String> VISIT_TYPES = List.of("Retail Visit", "Other Visit");

    record User(String code, String name, String password, String type, String head) {}

    record Beat(String id, String name, String fm, String so) {}

    record Route(String id, String beatId, String route, String zone, String km) {}

    static class Plan {
        int id;
        String fmc, date, dayType, workType, jwFm, beatId, visitType, zone, lastVisit, journeyMode,
                calls, distance, remarks, status = "Pending";
    }

    final List<User> users = new ArrayList<>();
    final List<Beat> beats = new ArrayList<>();
    final List<Route> routes = new ArrayList<>();
    final List<Plan> plans = new ArrayList<>();
    final Set<String> confirmedMonths = new HashSet<>();
    /** The lowest app version that version_check accepts. */
    public int minVersion;
    final Path files;
    final HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/tour_plan_seed.txt");
        start(port, seed);
        System.out.println("tour_plan stand-in on http://127.0.0.1:" + port);
    }

    public static TourPlanServer start(int port, Path seed) throws IOException {
        return new TourPlanServer(port, seed);
    }

    TourPlanServer(int port, Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user" -> users.add(new User(f[1], f[2], f[3], f[4], f[5]));
                case "beat" -> beats.add(new Beat(f[1], f[2], f[3], f[4]));
                case "route" -> routes.add(new Route(f[1], f[2], f[3], f[4], f[5]));
                case "version" -> minVersion = Integer.parseInt(f[1]);
                default -> throw new IOException("unknown seed line: " + line);
            }
        }
        files = Files.createTempDirectory("tour_plan_files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/tour_plan/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.startsWith("/tour_plan/files/")) {
            Path file = files.resolve(path.substring("/tour_plan/files/".length())).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", "text/csv");
            } else {
                status = 404;
                body = new byte[0];
            }
        } else {
            String answer;
            try {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String name = path.replaceFirst("^/tour_plan/app_(.*)\\.php$", "$1");
                answer = answer(name, form, "http://" + ex.getRequestHeaders().getFirst("Host"));
            } catch (RuntimeException e) {
                answer = "prob";
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Volley's form bodies are a=1&b=2& : the trailing '&' leaves an empty piece. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    String answer(String endpoint, Map<String, String> f, String base) throws IOException {
        switch (endpoint) {
            case "login_check":
                for (User u : users) {
                    if (u.name.equals(f.get("user_name_val")) && u.password.equals(f.get("password_val"))) {
                        return u.name + "####" + u.code + "####" + u.type;
                    }
                }
                return "wrong";
            case "version_check":
                return Integer.parseInt(f.get("version")) >= minVersion ? "yes" : "nana";
            case "load_beat_fm":
                return fmBeats(f.get("fc")).stream().map(b -> b.id + "||" + b.name + "||" + b.fm)
                        .collect(Collectors.joining("####"));
            case "load_fm_route_plan": {
                Set<String> ids = fmBeats(f.get("fc")).stream().map(Beat::id).collect(Collectors.toSet());
                return routes.stream().filter(r -> ids.contains(r.beatId))
                        .map(r -> r.id + "||" + r.beatId + "||" + r.route + "||" + r.zone + "||" + r.km)
                        .collect(Collectors.joining("####"));
            }
            case "load_beat_so":
                return beats.stream().filter(b -> b.so.equals(f.get("soc")))
                        .map(b -> b.id + "||" + b.name + "||" + b.so + "||" + b.fm).collect(Collectors.joining("####"));
            case "get_beat_last_visit":
                return plans.stream().filter(p -> p.beatId.equals(f.get("beat_id"))).map(p -> p.date)
                        .max(Comparator.naturalOrder()).orElse("");
            case "new_tour_plan_upload": {
                String date = isoDate(f.get("date_val"));
                if (find(p -> p.fmc.equals(f.get("fmc")) && p.date.equals(date)) != null) return "duplicate";
                Plan p = new Plan();
                p.id = plans.size() + 1;
                p.fmc = f.get("fmc");
                fill(p, f);
                plans.add(p);
                return "ok";
            }
            case "get_tour_plan_list":
                return monthPlans(f).stream().map(p -> beatName(p.beatId) + " || " + p.beatId + " || "
                        + shownDate(p.date) + " || " + p.status).collect(Collectors.joining("##"));
            case "get_tour_plan_details": {
                Plan p = find(q -> q.fmc.equals(f.get("fmc")) && q.date.equals(f.get("tour_date")));
                if (p == null) return "prob";
                return String.join("#", p.fmc, p.date.substring(0, 4), p.date.substring(5, 7), p.date,
                        String.valueOf(Math.max(0, VISIT_TYPES.indexOf(p.visitType))), p.lastVisit, p.journeyMode,
                        p.calls, p.distance, String.valueOf(Math.max(0, DAY_TYPES.indexOf(p.dayType))), p.zone,
                        p.remarks, String.valueOf(p.id), "JW".equals(p.workType) ? "1" : "0", p.jwFm);
            }
            case "tour_plan_replace": {
                Plan p = plan(f.get("plan_val"));
                if (p == null) return "prob";
                if (confirmedMonths.contains(p.fmc + "|" + p.date.substring(0, 7))) return "confirmed";
                fill(p, f);
                return "ok";
            }
            case "fm_tour_plan_confirm":
                return confirmedMonths.add(f.get("fmc") + "|" + f.get("year_val") + "-" + f.get("month_val")) ? "ok" : "dupl";
            case "download_fm_tour_plan": {
                List<Plan> month = monthPlans(f);
                if (month.isEmpty()) return "prob";
                StringBuilder csv = new StringBuilder();
                for (Plan p : month) {
                    csv.append(List.of(shownDate(p.date), p.dayType, p.workType, p.jwFm, p.beatId, beatName(p.beatId),
                            p.visitType, p.zone, shownDate(p.lastVisit), p.journeyMode, p.calls, p.distance,
                            p.remarks, p.status).stream().map(TourPlanServer::csvField)
                            .collect(Collectors.joining(","))).append("\r\n");
                }
                String name = "tour_plan_" + f.get("fmc") + "_" + f.get("year_val") + "_" + f.get("month_val") + ".csv";
                Files.writeString(files.resolve(name), csv, StandardCharsets.UTF_8);
                return base + "/tour_plan/files/" + name;
            }
            case "get_tour_approval_list": {
                Set<String> fms = beats.stream().filter(b -> b.so.equals(f.get("soc"))).map(Beat::fm).collect(Collectors.toSet());
                return plans.stream().filter(p -> fms.contains(p.fmc) && p.status.equals("Pending")
                                && confirmedMonths.contains(p.fmc + "|" + p.date.substring(0, 7)))
                        .sorted(Comparator.comparing((Plan p) -> p.fmc).thenComparing(p -> p.date))
                        .map(p -> p.fmc + " || " + beatName(p.beatId) + " || " + p.beatId + " || " + shownDate(p.date))
                        .collect(Collectors.joining("##"));
            }
            case "tour_plan_approve": {
                Plan p = plan(f.get("plan_val"));
                if (p == null) return "prob";
                p.date = isoDate(f.get("date_val"));
                p.beatId = f.get("beat_val");
                p.zone = f.get("visit_type_val");
                p.lastVisit = isoDate(f.get("last_visit_date_val"));
                p.journeyMode = f.get("journey_mode_val");
                p.calls = f.get("call_val");
                p.distance = f.get("distance_val");
                p.status = "Approved";
                return "ok";
            }
            default:
                return "prob";
        }
    }

    /** The fields an upload and a replace send alike. */
    void fill(Plan p, Map<String, String> f) {
        p.date = isoDate(f.get("date_val"));
        p.dayType = f.get("day_type_val");
        p.workType = f.get("work_type_val");
        p.jwFm = f.getOrDefault("jw_fm_val", "");
        p.beatId = f.get("beat_val");
        p.visitType = f.get("visit_type_val");
        p.zone = f.get("zone_type_val");
        p.lastVisit = isoDate(f.get("last_visit_date_val"));
        p.journeyMode = f.get("journey_mode_val");
        p.calls = f.get("call_val");
        p.distance = f.get("distance_val");
        p.remarks = f.getOrDefault("remark_val", "");
    }

    /** Beats of FM fc and, for an SFM, of the FMs whose head is fc. */
    List<Beat> fmBeats(String fc) {
        Set<String> fms = users.stream().filter(u -> u.head.equals(fc)).map(User::code).collect(Collectors.toSet());
        fms.add(fc);
        return beats.stream().filter(b -> fms.contains(b.fm)).collect(Collectors.toList());
    }

    List<Plan> monthPlans(Map<String, String> f) {
        String month = f.get("year_val") + "-" + f.get("month_val");
        return plans.stream().filter(p -> p.fmc.equals(f.get("fmc")) && p.date.startsWith(month))
                .sorted(Comparator.comparing((Plan p) -> p.date)).collect(Collectors.toList());
    }

    Plan find(Predicate<Plan> test) {
        return plans.stream().filter(test).findFirst().orElse(null);
    }

    Plan plan(String id) {
        return find(p -> String.valueOf(p.id).equals(id));
    }

    String beatName(String id) {
        return beats.stream().filter(b -> b.id.equals(id)).map(Beat::name).findFirst().orElse("Others");
    }

    /** dd/MM/yyyy as the app sends it to yyyy-MM-dd; an empty date is kept as a SQL DATE gives it. */
    static String isoDate(String shown) {
        if (shown == null || shown.isEmpty()) return NO_DATE;
        String[] d = shown.split("/");
        if (d.length != 3) throw new IllegalArgumentException("not a dd/MM/yyyy date: " + shown);
        return d[2] + "-" + d[1] + "-" + d[0];
    }

    static String shownDate(String iso) {
        String[] d = iso.split("-");
        return d[2] + "/" + d[1] + "/" + d[0];
    }

    static String csvField(String v) {
        String s = v == null ? "" : v;
        return s.matches(".*[\",\r\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }
}
