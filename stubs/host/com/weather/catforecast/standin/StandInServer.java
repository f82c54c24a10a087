/*
 * Builds each JSON answer from cities.csv and a seeded random draw, so one place in one 6-hour
 * block always gets the same weather type, and nothing reaches a real service. handle parses the
 * query, picks the answer by path and sends it as UTF-8, with 400 for bad coordinates and 404 for
 * any other path.
 */
package com.weather.catforecast.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.stream.IntStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

/**
 * Stands in for the web services that networkutils.Utils calls: reverse geocoding (/maps/api/geocode/json),
 * city search (/search), city suggestions (/AutoCompleteCity), IP location (/json) and the forecast
 * (/forecast/KEY/LAT,LON). Answers are computed from the request, the city table cities.csv beside
 * this class and the current time. Run alone from the project folder (prints the URL to give Utils
 * as system property weather.server):
 * java [-Dstandin.city=Tokyo] -cp stubs/host stubs/host/com/weather/catforecast/standin/StandInServer.java [port]
 */
public final class StandInServer {

    record City(String name, String region, String country, double lat, double lon, ZoneId zone) {
        String label() { return name + ", " + region + ", " + country; }
    }

    static final List<City> CITIES = load();
    // By weather type: clear, partly cloudy, cloudy, rain (snow or sleet when cold), wind, fog.
    private static final String[] ICON = {"clear-", "partly-cloudy-", "cloudy", "rain", "wind", "fog"};
    private static final double[] CLOUD = {0.05, 0.4, 0.9, 0.95, 0.3, 0.8}, PRECIP = {0, 0.05, 0.2, 0.8, 0.05, 0.1},
            HUMIDITY = {0.45, 0.55, 0.7, 0.9, 0.5, 0.97}, WIND = {4, 6, 8, 12, 22, 2}, VISIBILITY = {10, 10, 8, 4, 10, 0.5},
            PRESSURE = {8, 3, -3, -10, -6, 2}, DIURNAL = {5, 4, 2, 1.5, 3.5, 1.5};

    private final HttpServer http;
    private final City home;

    /** On 127.0.0.1:port (0: a free one); IP location gives the city in system property standin.city, else New York. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, System.getProperty("standin.city", "New York"));
    }

    public StandInServer(int port, String homeCity) throws IOException {
        home = CITIES.stream().filter(c -> c.name.equalsIgnoreCase(homeCity)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(homeCity + " is not in cities.csv"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url();
        System.out.println("Stand-in servers on " + url + "; run the app or tests with -Dweather.server=" + url);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body;
        Map<String, String> q = new HashMap<>();
        for (String kv : Objects.toString(ex.getRequestURI().getRawQuery(), "").split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        int status = 200;
        try {
            // /json ignores the caller's address and always answers with the home city, and the
            // key segment of the forecast path is never read, so any key gets a forecast.
            if (path.equals("/maps/api/geocode/json")) body = geocode(coords(q.get("latlng")));
            else if (path.equals("/search")) body = search(q.get("city"), q.get("country"));
            else if (path.equals("/AutoCompleteCity")) body = suggest(q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT));
            else if (path.equals("/json")) body = "{\"status\":\"success\",\"country\":" + q(home.country) + ",\"regionName\":"
                    + q(home.region) + ",\"city\":" + q(home.name) + ",\"lat\":" + home.lat + ",\"lon\":" + home.lon + "}";
            else if (path.matches("/forecast/[^/]+/[^/]+")) body = forecast(coords(path.substring(path.lastIndexOf('/') + 1)));
            else { status = 404; body = "{\"error\":\"no such path\"}"; }
        } catch (IllegalArgumentException e) {
            status = 400; body = "{\"error\":" + q(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String geocode(double[] ll) {
        City c = nearest(ll[0], ll[1]);
        // There is always exactly one result, the nearest city in the table however far away,
        // where a real geocoder can return several results or none.
        return "{\"status\":\"OK\",\"results\":[{\"address_components\":[" + part(c.name, "locality") + ","
                + part(c.region, "administrative_area_level_1") + "," + part(c.country, "country") + "]}]}";
    }

    private static String part(String name, String type) {
        return "{\"long_name\":" + q(name) + ",\"short_name\":" + q(name) + ",\"types\":[\"" + type + "\",\"political\"]}";
    }

    /** Cities of that name in that country (any, when blank); none gives an empty array. */
    private static String search(String city, String country) {
        return CITIES.stream()
                .filter(c -> c.name.equalsIgnoreCase(city) && (country == null || country.isBlank() || c.country.equalsIgnoreCase(country)))
                .map(c -> "{\"lat\":\"" + c.lat + "\",\"lon\":\"" + c.lon + "\",\"display_name\":" + q(c.label()) + "}")
                .collect(joining(",", "[", "]"));
    }

    private static String suggest(String prefix) {
        return CITIES.stream().filter(c -> !prefix.isEmpty() && c.name.toLowerCase(Locale.ROOT).startsWith(prefix))
                .map(c -> q(c.label())).collect(joining(",", "[", "]"));
    }

    /** Now, 48 hours from the current one and 8 days from today's local midnight, in the nearest city's time zone. */
    private static String forecast(double[] ll) {
        double lat = ll[0], lon = ll[1];
        ZoneId zone = nearest(lat, lon).zone;
        ZonedDateTime now = ZonedDateTime.now(zone), hour = now.truncatedTo(ChronoUnit.HOURS);
        return "{\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"timezone\":\"" + zone.getId() + "\",\"currently\":"
                + json(point(lat, lon, now)) + ",\"hourly\":{\"data\":["
                + IntStream.range(0, 48).mapToObj(i -> json(point(lat, lon, hour.plusHours(i)))).collect(joining(","))
                + "]},\"daily\":{\"data\":["
                + IntStream.range(0, 8).mapToObj(i -> now.toLocalDate().plusDays(i).atStartOfDay(zone))
                .map(midnight -> json(day(lat, lon, midnight))).collect(joining(",")) + "]}}";
    }

    /** Weather type drawn from the coordinates and t's 6-hour block; temperature from latitude, season and hour. */
    private static Map<String, Object> point(double lat, double lon, ZonedDateTime t) {
        // The seed holds for every hour of one 6-hour block of a day at a point rounded to 0.1
        // degree: hours 0 to 5 all give t.getHour() / 6 = 0, so the type, wind and bearing draws
        // repeat within the block.
        SplittableRandom r = new SplittableRandom(Math.round(lat * 10) * 7_919_993L + Math.round(lon * 10) * 104_729L
                + t.toLocalDate().toEpochDay() * 4 + t.getHour() / 6);
        int roll = r.nextInt(100), type = roll < 30 ? 0 : roll < 50 ? 1 : roll < 68 ? 2 : roll < 88 ? 3 : roll < 94 ? 4 : 5;
        double season = -Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.25) * Math.signum(lat); // 1 at midsummer
        double hourOfDay = t.getHour() + t.getMinute() / 60.0, wind = WIND[type] + 3 * r.nextDouble();
        double c = 28 - 0.006 * lat * lat + 0.2 * Math.abs(lat) * season + DIURNAL[type] * Math.cos(2 * Math.PI * (hourOfDay - 15) / 24);
        double feels = c < 10 ? c - 0.3 * wind : c > 26 ? c + 10 * (HUMIDITY[type] - 0.5) : c;
        long s = t.toEpochSecond();
        long[] sun = sun(lat, lon, t.toLocalDate());
        String icon = type != 3 ? ICON[type] : c < 0 ? "snow" : c < 2 ? "sleet" : "rain";
        Object[] kv = {"time", s, "icon", icon.endsWith("-") ? icon + (s >= sun[0] && s < sun[1] ? "day" : "night") : icon,
                "temperature", f(c), "apparentTemperature", f(feels), "dewPoint", f(c - 20 * (1 - HUMIDITY[type])),
                "precipProbability", PRECIP[type], "humidity", HUMIDITY[type], "windSpeed", wind, "windBearing", r.nextInt(360),
                "visibility", VISIBILITY[type], "cloudCover", CLOUD[type], "pressure", 1013 + PRESSURE[type],
                "ozone", 270 + Math.abs(lat) + 20 * season};
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Conditions and day icon at noon, minimum and maximum over the day's hours, sunrise and sunset. */
    private static Map<String, Object> day(double lat, double lon, ZonedDateTime midnight) {
        List<Map<String, Object>> hours = IntStream.range(0, 24).mapToObj(h -> point(lat, lon, midnight.plusHours(h))).toList();
        Map<String, Object> m = new LinkedHashMap<>(hours.get(12));
        long[] sun = sun(lat, lon, midnight.toLocalDate());
        m.put("time", midnight.toEpochSecond());
        m.put("icon", ((String) m.get("icon")).replace("night", "day"));
        m.put("sunriseTime", sun[0]);
        m.put("sunsetTime", sun[1]);
        for (String k : new String[]{"temperature", "apparentTemperature"}) {
            DoubleSummaryStatistics st = hours.stream().mapToDouble(h -> (double) h.get(k)).summaryStatistics();
            m.remove(k);
            m.put(k + "Min", st.getMin());
            m.put(k + "Max", st.getMax());
        }
        return m;
    }

    /** Epoch seconds of sunrise and sunset: solar noon -+ half the day; none in polar night, all day in polar day. */
    private static long[] sun(double lat, double lon, LocalDate date) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double cosHalf = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        // Clamping cosHalf to [-1, 1] gives half = 0 in polar night and 180 × 240 = 43200 s in
        // polar day. Solar noon comes from longitude alone, with no equation of time or
        // refraction, so times can be minutes off real ones.
        long half = Math.round(Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHalf)))) * 240);
        long noon = date.toEpochDay() * 86400 + Math.round((12 - lon / 15) * 3600);
        return new long[]{noon - half, noon + half};
    }

    private static double f(double celsius) { return celsius * 9 / 5 + 32; }

    private static double[] coords(String latLon) {
        String[] p = Objects.toString(latLon, "").split(",");
        if (p.length != 2) throw new IllegalArgumentException("expected LAT,LON");
        double lat = Double.parseDouble(p[0]), lon = Double.parseDouble(p[1]);
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) throw new IllegalArgumentException("coordinates out of range");
        return new double[]{lat, lon};
    }

    static City nearest(double lat, double lon) {
        double p = Math.toRadians(lat);
        return CITIES.stream().min(Comparator.comparingDouble(c -> -(Math.sin(p) * Math.sin(Math.toRadians(c.lat))
                + Math.cos(p) * Math.cos(Math.toRadians(c.lat)) * Math.cos(Math.toRadians(c.lon - lon))))).orElseThrow();
    }

    private static String json(Map<String, Object> m) {
        return m.entrySet().stream().map(e -> q(e.getKey()) + ":" + (e.getValue() instanceof String s ? q(s)
                : e.getValue() instanceof Double d ? String.format(Locale.ROOT, "%.2f", d) : e.getValue())).collect(joining(",", "{", "}"));
    }

    private static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    private static List<City> load() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(StandInServer.class.getResourceAsStream("cities.csv"), UTF_8))) {
            return in.lines().skip(1).map(l -> l.split(",")).map(f -> new City(f[0], f[1], f[2],
                    Double.parseDouble(f[3]), Double.parseDouble(f[4]), ZoneId.of(f[5]))).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
