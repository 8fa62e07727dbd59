/*
 * Stand-in for the Salesforce org behind the app's InstoreAPI: a small SOQL reader for GET /services/data/vXX.X/query.
 * It reads SELECT fields (with parent paths like Order__r.Name) FROM type [WHERE conditions with AND/OR/NOT,
 * parentheses, = != <> < > <= >=, IN (...), string/number/NULL/TRUE/FALSE and date or datetime literals]
 * [ORDER BY field [ASC|DESC]] [LIMIT n], and answers over the stored records.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.Org.M;

/**
 * Splits a query into tokens held in t and pos, which query and the helpers it calls read and
 * advance, so query is synchronized. The WHERE clause is evaluated once per row by rewinding pos
 * to its start. When there are no rows, it is run once more against an empty record so the cursor
 * still moves past it. Rows are then sorted on one ORDER BY field, cut by LIMIT and copied field
 * by field.
 */
final class Soql {
    private static final Pattern TOKEN = Pattern.compile("'(?:[^'\\\\]|\\\\.)*'|[(),]|<>|!=|>=|<=|=|<|>|[^\\s(),=<>!']+");
    private final Org org;
    private List<String> t;
    private int pos;

    Soql(Org org) {
        this.org = org;
    }

    /** Throws IllegalArgumentException with a message for a query it cannot read. */
    synchronized ObjectNode query(String soql) {
        t = new ArrayList<>();
        Matcher m = TOKEN.matcher(soql);
        while (m.find()) t.add(m.group());
        pos = 0;
        expect("SELECT");
        List<String> fields = new ArrayList<>();
        do fields.add(next()); while (accept(","));
        expect("FROM");
        String from = next();
        String type = org.typeName(from);
        if (type == null) throw new IllegalArgumentException("sObject type '" + from + "' is not supported.");
        List<ObjectNode> rows = org.all(type, r -> true);
        if (accept("WHERE")) {
            int start = pos;
            List<ObjectNode> kept = new ArrayList<>();
            for (ObjectNode r : rows) {
                pos = start;
                if (or(r)) kept.add(r);
            }
            rows = kept;
            if (pos == start) or(M.createObjectNode());
        }
        if (accept("ORDER")) {
            expect("BY");
            String by = next();
            Comparator<ObjectNode> cmp = (a, b) -> compare(value(a, by), value(b, by));
            if (accept("DESC")) cmp = cmp.reversed();
            else accept("ASC");
            rows.sort(cmp);
        }
        if (accept("LIMIT")) rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(next())));
        if (pos < t.size()) throw new IllegalArgumentException("unexpected token: " + t.get(pos));
        ArrayNode records = M.createArrayNode();
        for (ObjectNode r : rows) {
            ObjectNode out = attributes(r);
            for (String f : fields) select(r, out, f.split("\\."), 0);
            records.add(out);
        }
        // Always reports done as true with every row in one answer, whereas the real query
        // endpoint pages large results with done false and a nextRecordsUrl.
        ObjectNode result = M.createObjectNode().put("totalSize", records.size()).put("done", true);
        result.set("records", records);
        return result;
    }

    private ObjectNode attributes(ObjectNode r) {
        ObjectNode o = M.createObjectNode();
        o.set("attributes", org.out(r).get("attributes"));
        return o;
    }

    /** Copies one field path into the result under the field's stored (canonical) name, nesting parents. */
    private void select(ObjectNode r, ObjectNode out, String[] path, int i) {
        if (i == path.length - 1) {
            String name = canonical(r, path[i]);
            out.set(name, r.has(name) ? r.get(name) : NullNode.instance);
            return;
        }
        String lookup = path[i].substring(0, path[i].length() - 1) + "c";
        ObjectNode parent = r == null ? null : org.get(r.path(canonical(r, lookup)).asText(null));
        String rel = lookup.substring(0, lookup.length() - 1) + "r";
        if (parent == null) {
            out.set(rel, NullNode.instance);
            return;
        }
        JsonNode existing = out.get(rel);
        ObjectNode nested = existing instanceof ObjectNode ? (ObjectNode) existing : attributes(parent);
        out.set(rel, nested);
        select(parent, nested, path, i + 1);
    }

    private static String canonical(ObjectNode r, String name) {
        if (r != null) for (Iterator<String> it = r.fieldNames(); it.hasNext(); ) {
            String f = it.next();
            if (f.equalsIgnoreCase(name)) return f;
        }
        return name;
    }

    private JsonNode value(ObjectNode r, String path) {
        String[] parts = path.split("\\.");
        JsonNode cur = r;
        for (int i = 0; i < parts.length - 1 && cur instanceof ObjectNode; i++) {
            String lookup = parts[i].substring(0, parts[i].length() - 1) + "c";
            cur = org.get(cur.path(canonical((ObjectNode) cur, lookup)).asText(null));
        }
        if (!(cur instanceof ObjectNode)) return NullNode.instance;
        JsonNode v = cur.get(canonical((ObjectNode) cur, parts[parts.length - 1]));
        return v == null ? NullNode.instance : v;
    }

    private boolean or(ObjectNode r) {
        boolean result = and(r);
        while (accept("OR")) result |= and(r);
        return result;
    }

    private boolean and(ObjectNode r) {
        boolean result = not(r);
        while (accept("AND")) result &= not(r);
        return result;
    }

    private boolean not(ObjectNode r) {
        if (accept("NOT")) return !not(r);
        if (accept("(")) {
            boolean result = or(r);
            expect(")");
            return result;
        }
        JsonNode v = value(r, next());
        String op = next();
        if (op.equalsIgnoreCase("IN") || op.equalsIgnoreCase("NOT") && accept("IN")) {
            boolean in = false;
            expect("(");
            do in |= compare(v, literal(next())) == 0 && !v.isNull(); while (accept(","));
            expect(")");
            return op.equalsIgnoreCase("IN") == in;
        }
        JsonNode lit = literal(next());
        if (lit.isNull() || v.isNull()) {
            boolean same = lit.isNull() == v.isNull();
            return op.equals("=") ? same : (op.equals("!=") || op.equals("<>")) && !same;
        }
        int c = compare(v, lit);
        switch (op) {
            case "=": return c == 0;
            case "!=": case "<>": return c != 0;
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            case ">=": return c >= 0;
            // LIKE, which SOQL supports, reaches this error.
            default: throw new IllegalArgumentException("unknown operator " + op);
        }
    }

    private static JsonNode literal(String s) {
        if (s.startsWith("'")) return M.getNodeFactory().textNode(s.substring(1, s.length() - 1).replaceAll("\\\\(.)", "$1"));
        if (s.equalsIgnoreCase("NULL")) return NullNode.instance;
        if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE")) return M.getNodeFactory().booleanNode(Boolean.parseBoolean(s));
        if (Org.isTime(s)) return M.getNodeFactory().textNode(s);
        try {
            return M.getNodeFactory().numberNode(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("cannot read literal " + s);
        }
    }

    /** Dates compare as instants, numbers as numbers, other text ignoring case (as SOQL does). */
    private static int compare(JsonNode a, JsonNode b) {
        if (a.isNull() || b.isNull()) return Boolean.compare(!a.isNull(), !b.isNull());
        if (a.isNumber() || b.isNumber()) return Double.compare(a.asDouble(), b.asDouble());
        if (a.isBoolean() || b.isBoolean()) return Boolean.compare(a.asBoolean(), b.asBoolean());
        if (Org.isTime(a.asText()) && Org.isTime(b.asText())) {
            Instant x = Org.time(a.asText()), y = Org.time(b.asText());
            return x.compareTo(y);
        }
        return a.asText().compareToIgnoreCase(b.asText());
    }

    private String next() {
        if (pos >= t.size()) throw new IllegalArgumentException("unexpected end of query");
        return t.get(pos++);
    }

    private boolean accept(String word) {
        if (pos < t.size() && t.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) throw new IllegalArgumentException("expected " + word + " at " + (pos < t.size() ? t.get(pos) : "end"));
    }
}
