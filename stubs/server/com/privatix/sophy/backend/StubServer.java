// Stand-in for the app's REST back end, which can't be had here: a small in-memory server.
package com.privatix.sophy.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves every path of the app's loader/*ApiInterface types on 127.0.0.1. Each server keeps its
 * own patients, tokens, programs, sessions and session details in memory, loaded from /seed.json
 * on the class path, whose dates are given in days before the server's start.
 */
public class StubServer {
    private static final Gson GSON = new Gson();
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final String url;
    private final long started = System.currentTimeMillis();
    private final Seed data;
    private final Set<Integer> downloaded = new HashSet<>();
    private final List<Detail> details = new ArrayList<>();
    /** Next id for new patients, sessions and session details. */
    private int nextId;

    /** Starts a server with fresh state from the seed; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Seed.class);
        }
        for (Patient patient : data.patients) {
            nextId = Math.max(nextId, patient.id);
        }
        for (Account account : data.accounts) {
            account.image_url = media(account.image_url);
        }
        for (Program program : data.programs) {
            program.created_at = program.updated_at = daysAgo(program.created_days_ago);
            program.created_days_ago = null;
            program.account = account(program.account_id);
            program.account_id = null;
            for (Exercise exercise : program.exercises) {
                exercise.created_at = exercise.updated_at = program.created_at;
                exercise.source.thumb_url = media(exercise.source.thumb_url);
                exercise.source.video_url = media(exercise.source.video_url);
            }
            for (Session session : program.sessions) {
                session.program_id = program.id;
                session.created_at = session.updated_at = daysAgo(session.created_days_ago);
                session.created_days_ago = null;
                nextId = Math.max(nextId, session.id);
            }
        }
        for (News news : data.news) {
            news.created_at = news.updated_at = daysAgo(news.created_days_ago);
            news.created_days_ago = null;
        }
        nextId++;
        http.createContext("/", this::handle);
        http.start();
    }

    /** The server's root, ending with "/", e.g. "http://127.0.0.1:PORT/". */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            List<String> path = new ArrayList<>();
            for (String part : exchange.getRequestURI().getPath().split("/")) {
                if (!part.isEmpty()) {
                    path.add(part);
                }
            }
            body = route(exchange.getRequestMethod(), path, decode(read(exchange.getRequestBody())));
        } catch (Fail fail) {
            status = fail.status;
            body = new Message(fail.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = new Message(String.valueOf(e));
        }
        if (body == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers /{countryCode}/v2/...; null means 204 No Content. */
    private Object route(String method, List<String> path, Map<String, List<String>> form) {
        if (path.size() < 3 || !path.get(1).equals("v2")) {
            throw new Fail(404, "Not found");
        }
        List<String> rest = path.subList(2, path.size());
        if (rest.get(0).equals("patient")) {
            String op = method + " " + String.join("/", rest);
            if (op.equals("POST patient")) {
                return signup(field(form, "patient[email]"), field(form, "patient[password]"));
            } else if (op.equals("POST patient/login")) {
                Patient patient = byEmail(field(form, "patient[email]"));
                if (patient == null) {
                    throw new Fail(422, "No account exists for this e-mail");
                }
                if (!patient.password.equals(field(form, "patient[password]"))) {
                    throw new Fail(422, "Wrong password");
                }
                return patient;
            } else if (op.equals("POST patient/password_reset")) {
                Patient patient = byEmail(field(form, "patient[email]"));
                if (patient == null) {
                    throw new Fail(422, "No account exists for this e-mail");
                }
                return patient;
            }
            throw new Fail(404, "Not found");
        }
        Patient me = byToken(rest.get(0));
        String op = method + " " + String.join("/", rest.subList(1, rest.size()));
        switch (op) {
            case "PATCH patient":
                return update(me, field(form, "patient[name]"), field(form, "patient[email]"), field(form, "patient[password]"));
            case "DELETE patient":
                data.patients.remove(me);
                data.programs.removeIf(program -> program.patient_id == me.id);
                return null;
            case "GET programs":
                List<Program> programs = new ArrayList<>();
                for (Program program : data.programs) {
                    if (program.patient_id == me.id) {
                        programs.add(program);
                    }
                }
                return programs;
            case "POST programs/set_program_downloaded":
                Program marked = program(me, number(form, "program[id]"));
                downloaded.add(marked.id);
                return marked;
            case "POST program_session":
                Program program = program(me, number(form, "program_session[program_id]"));
                Session session = new Session();
                session.id = nextId++;
                session.program_id = program.id;
                session.pain_level = number(form, "program_session[pain_level]");
                session.program_feedback = field(form, "program_session[program_feedback]");
                session.created_at = session.updated_at = daysAgo(null);
                program.sessions.add(session);
                return session;
            case "POST program_session_details":
                return addDetail(me, form);
            case "GET accounts":
                return data.accounts;
            case "GET news":
                return data.news;
            default:
                if (method.equals("DELETE") && rest.size() == 3 && rest.get(1).equals("programs")) {
                    data.programs.remove(program(me, parse("program id", rest.get(2))));
                    return null;
                }
                throw new Fail(404, "Not found");
        }
    }

    private Patient signup(String email, String password) {
        if (blank(email) || blank(password)) {
            throw new Fail(422, "E-mail and password are required");
        }
        if (byEmail(email) != null) {
            throw new Fail(422, "This e-mail is already taken");
        }
        Patient patient = new Patient();
        patient.id = nextId++;
        patient.email = email;
        patient.password = password;
        patient.access_token = UUID.randomUUID().toString().replace("-", "");
        data.patients.add(patient);
        return patient;
    }

    /** Changes the fields that were sent; the password only when sent. */
    private Patient update(Patient me, String name, String email, String password) {
        if (email != null) {
            Patient owner = byEmail(email);
            if (blank(email)) {
                throw new Fail(422, "E-mail can't be blank");
            } else if (owner != null && owner != me) {
                throw new Fail(422, "This e-mail is already taken");
            }
            me.email = email;
        }
        if (name != null) {
            me.name = name;
        }
        if (password != null) {
            if (blank(password)) {
                throw new Fail(422, "Password can't be blank");
            }
            me.password = password;
        }
        return me;
    }

    /** Stores the sets of a session: the repeated id, reps and weight fields, paired in order. */
    private Detail addDetail(Patient me, Map<String, List<String>> form) {
        String prefix = "program_session_detail";
        Program program = program(me, number(form, prefix + "[program_id]"));
        Detail detail = new Detail();
        detail.program_id = program.id;
        detail.program_session_id = number(form, prefix + "[program_session_id]");
        if (!program.sessions.stream().anyMatch(session -> session.id == detail.program_session_id)) {
            throw new Fail(404, "Session not found");
        }
        List<String> ids = form.getOrDefault(prefix + "[exercises][id][]", new ArrayList<>());
        List<String> reps = form.getOrDefault(prefix + "[exercises][reps][]", new ArrayList<>());
        List<String> weights = form.getOrDefault(prefix + "[exercises][weight][]", new ArrayList<>());
        detail.id = nextId++;
        detail.exercises = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            ExerciseSet set = new ExerciseSet();
            set.exercise_id = parse("exercise id", ids.get(i));
            set.reps = i < reps.size() ? reps.get(i) : null;
            set.weight = i < weights.size() ? weights.get(i) : null;
            detail.exercises.add(set);
        }
        details.add(detail);
        return detail;
    }

    private Program program(Patient me, int id) {
        for (Program program : data.programs) {
            if (program.id == id && program.patient_id == me.id) {
                return program;
            }
        }
        throw new Fail(404, "Program not found");
    }

    private Account account(Integer id) {
        for (Account account : data.accounts) {
            if (id != null && account.id == id) {
                return account;
            }
        }
        return null;
    }

    private Patient byToken(String token) {
        for (Patient patient : data.patients) {
            if (patient.access_token.equals(token)) {
                return patient;
            }
        }
        throw new Fail(401, "Invalid access token");
    }

    private Patient byEmail(String email) {
        for (Patient patient : data.patients) {
            if (patient.email.equalsIgnoreCase(email)) {
                return patient;
            }
        }
        return null;
    }

    /** Formats the time that many days before the start (null: now) like STimeUtils. */
    private String daysAgo(Integer days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        return format.format(days == null ? new Date() : new Date(started - days * DAY));
    }

    /** Turns a seed path like "/media/squat.mp4" into a URL on this server. */
    private String media(String path) {
        return path != null && path.startsWith("/") ? url + path.substring(1) : path;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String field(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? null : values.get(0);
    }

    private static int number(Map<String, List<String>> form, String key) {
        return parse(key, field(form, key));
    }

    private static int parse(String what, String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fail(422, what + " must be a number");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes an x-www-form-urlencoded body; repeated keys keep their values in order. */
    private static Map<String, List<String>> decode(String body) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    /** An error answer: the status and {"message": ...}. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Message {
        final String message;

        Message(String message) {
            this.message = message;
        }
    }

    // The JSON shapes below follow the app's model classes; null fields are left out.

    private static class Seed {
        List<Patient> patients;
        List<Account> accounts;
        List<Program> programs;
        List<News> news;
    }

    private static class Patient {
        int id;
        String name, email, password, access_token;
    }

    private static class Account {
        int id;
        String clinic_name, first_name, last_name, email, phone, website, country, city, zip, street;
        double latitude, longitude;
        String image_url, job;
        Boolean recommend;
        String license_name;
    }

    private static class Program {
        int id, patient_id;
        String name, description, goal;
        int frequency, duration;
        Integer account_id, created_days_ago; // seed only
        Account account;
        List<Exercise> exercises;
        List<Session> sessions;
        String created_at, updated_at;
    }

    private static class Exercise {
        int id;
        String name, prescription, note;
        boolean favorite;
        Source source;
        String created_at, updated_at;
    }

    private static class Source {
        String body_region, difficulty, goal, thumb_url, video_url;
        String[] steps;
    }

    private static class Session {
        int id, program_id, pain_level;
        transient String program_feedback;
        Integer created_days_ago; // seed only
        String created_at, updated_at;
    }

    private static class News {
        int id, account_id;
        String title, message;
        Integer created_days_ago; // seed only
        String created_at, updated_at;
    }

    private static class Detail {
        int id, program_id, program_session_id;
        List<ExerciseSet> exercises;
    }

    private static class ExerciseSet {
        int exercise_id;
        String reps, weight;
    }
}
