/*
 * Stand-in for the Salesforce org behind the app's InstoreAPI: the in-memory record store. Records come from the
 * class-path resource /standin/data.json, keyed by sObject type; what the app posts is added here and kept for the
 * life of the server.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Org {
    static final ObjectMapper M = new ObjectMapper();
    static final String API = "/services/data/v34.0";
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx").withZone(ZoneOffset.UTC);
    private static final Pattern TIME = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)(?:[T ](\\d\\d:\\d\\d:\\d\\d)(\\.\\d+)?(Z|[+-]\\d\\d:?\\d\\d)?)?");

    static {
        // Non-ASCII characters go out escaped, so any charset the client decodes with reads them right.
        M.configure(com.fasterxml.jackson.core.JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
    }

    final JsonNode config;
    final String baseUrl;
    volatile String minimumApiBuild;
    private final Map<String, List<ObjectNode>> records = new LinkedHashMap<>();
    private final Map<String, ObjectNode> byId = new LinkedHashMap<>();
    private final Map<String, String> typeById = new LinkedHashMap<>();
    private int sequence = 900;

    /** Reads data.json, putting the server address in for ${baseUrl} and dates relative to today for ${now-Nd} / ${date+Nd}. */
    Org(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Org.class.getResourceAsStream("/standin/data.json")) {
            if (in == null) throw new IllegalStateException("/standin/data.json is not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${baseUrl}", baseUrl);
            Matcher m = Pattern.compile("\\$\\{(now|date)([+-]\\d+)d}").matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                Instant t = Instant.now().plusSeconds(86400L * Integer.parseInt(m.group(2)));
                m.appendReplacement(sb, m.group(1).equals("now") ? format(t) : t.toString().substring(0, 10));
            }
            m.appendTail(sb);
            config = M.readTree(sb.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read /standin/data.json", e);
        }
        minimumApiBuild = config.path("minimumApiBuild").asText("0");
        for (Iterator<Map.Entry<String, JsonNode>> it = config.path("records").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            for (JsonNode r : e.getValue()) add(e.getKey(), (ObjectNode) r.deepCopy());
        }
    }

    private void add(String type, ObjectNode r) {
        records.computeIfAbsent(type, k -> new ArrayList<>()).add(r);
        byId.put(r.path("Id").asText(), r);
        typeById.put(r.path("Id").asText(), type);
    }

    synchronized List<ObjectNode> all(String type, Predicate<ObjectNode> filter) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode r : records.getOrDefault(type, new ArrayList<>())) if (filter.test(r)) list.add(r);
        return list;
    }

    synchronized ObjectNode first(String type, Predicate<ObjectNode> filter) {
        List<ObjectNode> list = all(type, filter);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Type names are matched ignoring case, as SOQL and the REST paths do. */
    synchronized String typeName(String type) {
        for (String t : records.keySet()) if (t.equalsIgnoreCase(type)) return t;
        return null;
    }

    /** Accepts 18- and 15-character ids. */
    synchronized ObjectNode get(String id) {
        if (id == null) return null;
        ObjectNode r = byId.get(id);
        if (r == null && id.length() == 15) {
            for (Map.Entry<String, ObjectNode> e : byId.entrySet()) if (e.getKey().startsWith(id)) return e.getValue();
        }
        return r;
    }

    synchronized String typeOf(ObjectNode r) {
        return typeById.get(r.path("Id").asText());
    }

    /** A copy in the REST form: "attributes" first (the app's JsonReaders need it first), then the fields. */
    ObjectNode out(ObjectNode r) {
        ObjectNode o = M.createObjectNode();
        String type = typeOf(r);
        o.putObject("attributes").put("type", type).put("url", API + "/sobjects/" + type + "/" + r.path("Id").asText());
        o.setAll(r.deepCopy());
        return o;
    }

    /** Puts the record a lookup field X__c points at under X__r, as a relationship query does. */
    ObjectNode ref(ObjectNode o, String field) {
        ObjectNode target = get(o.path(field).asText(null));
        if (target != null) o.set(field.substring(0, field.length() - 1) + "r", out(target));
        return o;
    }

    synchronized ObjectNode insert(String type, ObjectNode fields, String userId) {
        List<ObjectNode> same = records.getOrDefault(type, new ArrayList<>());
        String prefix = same.isEmpty() ? "a0Z" : same.get(0).path("Id").asText().substring(0, 3);
        String id = prefix + String.format("%012dAAA", ++sequence);
        ObjectNode r = M.createObjectNode().put("Id", id);
        JsonNode auto = config.path("autoNumber").path(type);
        if (!fields.has("Name") && auto.isTextual()) r.put("Name", auto.asText() + String.format("%06d", sequence));
        setFields(r, fields);
        r.put("CreatedDate", r.path("LastModifiedDate").asText()).put("CreatedById", userId).put("OwnerId", userId);
        add(type, r);
        return r;
    }

    /**
     * Sets the given fields and LastModifiedDate. A whole number sent for a date field is taken as epoch
     * milliseconds and kept as a datetime (CartActivity posts Order_Date__c that way).
     */
    synchronized void setFields(ObjectNode r, ObjectNode fields) {
        for (Iterator<Map.Entry<String, JsonNode>> it = fields.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getKey().equals("attributes") || e.getKey().equals("Id")) continue;
            JsonNode v = e.getValue();
            if (e.getKey().contains("Date") && v.isIntegralNumber()) {
                r.put(e.getKey(), format(Instant.ofEpochMilli(v.asLong())));
            } else if (!(v.isObject() && v.has("records"))) {
                r.set(e.getKey(), v);
            }
        }
        r.put("LastModifiedDate", format(Instant.now()));
    }

    /** Ids of the records of this type deleted after the given time (data.json "deleted"). */
    ArrayNode deletedIds(String type, Instant after) {
        ArrayNode ids = M.createArrayNode();
        for (JsonNode d : config.path("deleted")) {
            if (d.path("type").asText().equals(type) && time(d.path("DeletedDate").asText()).isAfter(after)) {
                ids.add(d.path("Id").asText());
            }
        }
        return ids;
    }

    static boolean modifiedAfter(JsonNode r, Instant t) {
        return r != null && time(r.path("LastModifiedDate").asText("1970-01-01")).isAfter(t);
    }

    static String format(Instant t) {
        return DATE_TIME.format(t);
    }

    /** Parses the date forms the app and data.json use: yyyy-MM-dd, and yyyy-MM-ddTHH:mm:ss[.SSS][Z|+hhmm|+hh:mm]. */
    static Instant time(String s) {
        Matcher m = TIME.matcher(s == null ? "" : s.trim());
        if (!m.matches()) throw new IllegalArgumentException("Not a date: " + s);
        if (m.group(2) == null) return LocalDate.parse(m.group(1)).atStartOfDay(ZoneOffset.UTC).toInstant();
        String zone = m.group(4) == null || m.group(4).equals("Z") ? "+00:00"
                : m.group(4).length() == 5 ? m.group(4).substring(0, 3) + ":" + m.group(4).substring(3) : m.group(4);
        return OffsetDateTime.parse(m.group(1) + "T" + m.group(2) + (m.group(3) == null ? "" : m.group(3)) + zone).toInstant();
    }

    static boolean isTime(String s) {
        return s != null && TIME.matcher(s.trim()).matches();
    }
}
