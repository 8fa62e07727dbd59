/*
 * Stand-in for the Salesforce org behind the app's InstoreAPI: the Apex REST service POST /services/apexrest/InstoreAPI.
 * Each request's answer is built from the stored records for the signed-in user, the request's AccountIds,
 * last_sync, attachmentIds and FieldValues.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static standin.server.Org.M;

/**
 * Answers one InstoreAPI POST body. handle first rejects a header build older than the org's
 * minimum, replying with the build-not-supported label in the contact's language or the market
 * default. For each request it then matches the sent UserId against the signed-in one on the first
 * 15 characters and builds a Ctx holding the contact, language, market and outlets. answer then
 * fills data and deleted_data for each object type. An unknown type or a refused update turns the
 * whole reply into an Invalid_request status with one empty response. Ctx keeps only the sent
 * AccountIds that are assigned to the contact, falling back to all assigned outlets. A missing
 * last_sync means the epoch, so a first sync gets every record.
 */
final class InstoreApi {
    private final Org org;

    InstoreApi(Org org) {
        this.org = org;
    }

    /** What a request is answered for: the signed-in user's contact, language, market and outlets. */
    private final class Ctx {
        final ObjectNode user, contact;
        final String userId, lang, langId, market;
        final Set<String> accounts = new LinkedHashSet<>();
        final Instant lastSync;
        final boolean includeBody;

        Ctx(String userId, JsonNode meta) {
            this.userId = userId;
            user = org.get(userId);
            contact = org.get(user.path("ContactId").asText(null));
            market = contact.path("Market_Code__c").asText();
            lang = contact.path("LanguageISOCode__c").asText("");
            ObjectNode l = org.first("List_of_Value__c", r -> r.path("Additional_Info__c").asText().equals(lang));
            langId = l == null ? "" : l.path("Id").asText();
            Set<String> own = new LinkedHashSet<>();
            for (ObjectNode a : org.all("Contact_Assignment__c", r -> is(r, "Contact__c", contact))) own.add(a.path("Account__c").asText());
            for (JsonNode a : meta.path("AccountIds")) if (own.contains(a.path("AccountId").asText())) accounts.add(a.path("AccountId").asText());
            if (accounts.isEmpty()) accounts.addAll(own);
            lastSync = meta.hasNonNull("last_sync") ? Org.time(meta.path("last_sync").asText()) : Instant.EPOCH;
            includeBody = meta.path("include_body").asBoolean(false);
        }

        boolean inMarket(JsonNode r) {
            return !r.hasNonNull("Market_Code__c") || r.path("Market_Code__c").asText().equals(market);
        }

        String defaultLang() {
            ObjectNode s = org.first("CP_AppMarketSettings__c", this::inMarket);
            return s == null ? "en_US" : s.path("Default_LanguageISO__c").asText("en_US");
        }
    }

    static boolean is(JsonNode r, String field, JsonNode target) {
        return target != null && r.path(field).asText().equals(target.path("Id").asText());
    }

    ObjectNode handle(String userId, JsonNode body) {
        if (compareBuilds(body.path("header").path("build").asText("0"), org.minimumApiBuild) < 0) {
            Ctx c = new Ctx(userId, M.createObjectNode());
            JsonNode labels = org.config.path("customLabels");
            String key = "CP_GeneralMessage_BuildNotSupported";
            return status("Invalid_build", labels.path(c.lang).path(key).asText(labels.path(c.defaultLang()).path(key).asText()));
        }
        ArrayNode responses = M.createArrayNode();
        for (JsonNode request : body.path("requests")) {
            JsonNode meta = request.path("request_meta");
            String sentUser = meta.path("UserId").asText(userId);
            if (!sentUser.regionMatches(0, userId, 0, 15)) return status("Invalid_request", "UserId " + sentUser + " is not the signed-in user");
            Ctx c = new Ctx(userId, meta);
            ObjectNode response = M.createObjectNode();
            ArrayNode data = response.putArray("data");
            ArrayNode deleted = response.putArray("deleted_data");
            for (JsonNode object : meta.path("objects")) {
                String type = object.path("type").asText();
                String error = answer(type, c, meta, response, data, deleted);
                if (error != null) return status("Invalid_request", error);
            }
            responses.addObject().<ObjectNode>set("request", request).set("response", response);
        }
        ObjectNode result = status("ok", "");
        result.set("responses", responses);
        return result;
    }

    /** An error answer still carries one empty response, so a client that reads responses[0] does not fail on it. */
    private static ObjectNode status(String status, String message) {
        ObjectNode result = M.createObjectNode().put("status", status).put("attributed_message", message);
        if (!status.equals("ok")) {
            ObjectNode response = result.putArray("responses").addObject().putObject("response");
            response.putArray("data");
            response.putArray("deleted_data");
            response.putArray("urlData");
        }
        return result;
    }

    /** Fills the response for one request type; returns an error message for a request it cannot answer. */
    private String answer(String type, Ctx c, JsonNode meta, ObjectNode response, ArrayNode data, ArrayNode deleted) {
        switch (type) {
            case "Outlets":
                for (String id : c.accounts) data.add(org.ref(org.out(org.get(id)), "Customer__c"));
                for (ObjectNode r : org.all("Account_Share__c", r -> c.accounts.contains(r.path("Account__c").asText()))) data.add(org.ref(org.out(r), "User__c"));
                for (ObjectNode r : org.all("Contact_Assignment__c", r -> is(r, "Contact__c", c.contact))) data.add(org.ref(org.out(r), "Account__c"));
                return null;
            case "CustomLabels":
                ObjectNode labels = response.putObject("customLabels");
                labels.setAll((ObjectNode) org.config.path("customLabels").path(c.defaultLang()).deepCopy());
                if (org.config.path("customLabels").path(c.lang).isObject()) labels.setAll((ObjectNode) org.config.path("customLabels").path(c.lang).deepCopy());
                return null;
            case "UserProfile":
                userProfile(c, data);
                return null;
            case "UIGraph":
                for (String t : new String[]{"CP_AppMarketSettings__c", "Market_Settings__c"}) for (ObjectNode r : org.all(t, c::inMarket)) data.add(org.out(r));
                return null;
            case "Products":
                products(c, response, data, deleted);
                return null;
            case "ObjectTranslations":
                JsonNode t = org.config.path("translations").path(meta.path("ObjectApiName").asText());
                JsonNode forLang = t.has(c.lang) ? t.path(c.lang) : t.path(c.defaultLang());
                response.set("labelData", forLang.path("labelData").isObject() ? forLang.path("labelData") : M.createObjectNode());
                response.set("pickListData", forLang.path("pickListData").isArray() ? forLang.path("pickListData") : M.createArrayNode());
                return null;
            case "CreateRetailerActivities":
                surveys(c, data, deleted);
                return null;
            case "GetRetailerActivities":
            case "Rewards":
                for (ObjectNode a : org.all("Activity__c", a -> is(a, "Contact__c", c.contact) && isCompleted(a) && Org.modifiedAfter(a, c.lastSync))) data.add(activity(a));
                deleted.addAll(org.deletedIds("Activity__c", c.lastSync));
                return null;
            case "Challenges":
                ObjectNode member = org.first("success__Team_Member__c", m -> m.path("success__User__c").asText().equals(c.userId));
                Set<String> surveyIds = new LinkedHashSet<>();
                for (ObjectNode r : org.all("success__Team_Achievement__c", r -> is(r, "success__Team_Member__c", member) && Org.modifiedAfter(r, c.lastSync))) {
                    ObjectNode o = org.ref(org.out(r), "success__Achievement__c");
                    surveyIds.add(o.path("success__Achievement__r").path("Assessment__c").asText());
                    data.add(o);
                }
                for (ObjectNode q : org.all("Survey_Questions__c", q -> surveyIds.contains(q.path("Survey__c").asText()))) data.add(org.ref(org.out(q), "Survey__c"));
                deleted.addAll(org.deletedIds("success__Team_Achievement__c", c.lastSync));
                return null;
            case "Content":
                for (ObjectNode r : org.all("Retailer_Content__c", r -> c.inMarket(r) && Org.modifiedAfter(r, c.lastSync))) {
                    data.add(org.ref(org.out(r), "Topic__c"));
                    if (c.includeBody) addAttachment(response, r.path("Content_Attachment_ID__c").asText());
                }
                deleted.addAll(org.deletedIds("Retailer_Content__c", c.lastSync));
                return null;
            case "Attachments":
                response.putArray("urlData");
                for (JsonNode a : meta.path("attachmentIds")) addAttachment(response, a.path("attachmentId").asText(""));
                return null;
            case "Performance":
                for (String t2 : new String[]{"Product_Check_Summary__c", "Account_Insight__c"}) {
                    List<ObjectNode> list = org.all(t2, r -> c.accounts.contains(r.path("Account__c").asText()));
                    list.sort(Comparator.comparing(r -> Org.time(r.path("LastModifiedDate").asText())));
                    if (!list.isEmpty()) data.add(org.out(list.get(list.size() - 1)));
                }
                return null;
            case "Orders":
                for (ObjectNode i : org.all("Order_Item__c", i -> {
                    ObjectNode o = org.get(i.path("Order__c").asText());
                    return o != null && c.accounts.contains(o.path("Account__c").asText()) && Org.modifiedAfter(o, c.lastSync);
                })) data.add(org.ref(org.out(i), "Order__c"));
                return null;
            case "UpdateObjectData":
                return update(c, meta, data);
            default:
                return "Unknown request type: " + type;
        }
    }

    /** User, Contact (with its current and next level worked out from the points), settings and languages. */
    private void userProfile(Ctx c, ArrayNode data) {
        List<ObjectNode> levels = org.all("Level__c", r -> true);
        levels.sort(Comparator.comparingInt(l -> l.path("Point_Threshold__c").asInt()));
        int balance = c.contact.path("Level_Set_Points_Balance__c").asInt();
        ObjectNode current = null, next = null;
        for (ObjectNode l : levels) {
            if (l.path("Point_Threshold__c").asInt() <= balance) current = l;
            else if (next == null) next = l;
        }
        ObjectNode user = org.out(c.user);
        if (current != null) user.put("Level_Name__c", current.path("Name").asText());
        if (next != null) user.put("Next_Level_Name__c", next.path("Name").asText()).put("Next_Level_Threshold__c", next.path("Point_Threshold__c").asInt());
        data.add(user);
        ObjectNode contact = org.out(c.contact);
        if (current != null) contact.set("Current_Level__r", org.out(current));
        if (next != null) contact.set("Next_Level__r", org.out(next));
        data.add(contact);
        ObjectNode settings = org.first("Order_Type_Settings__c", r -> c.inMarket(r) && r.path("Active__c").asBoolean()
                && r.path("Order_Type__c").asText().equals("Retailer Order"));
        if (settings != null) data.add(org.out(settings));
        ObjectNode member = org.first("success__Team_Member__c", m -> m.path("success__User__c").asText().equals(c.userId));
        if (member != null) data.add(org.out(member));
        for (ObjectNode l : org.all("List_of_Value__c", r -> r.path("Type__c").asText().equals("Language"))) data.add(org.out(l));
        for (String t : new String[]{"CP_AppMarketSettings__c", "Market_Settings__c"}) for (ObjectNode r : org.all(t, c::inMarket)) data.add(org.out(r));
    }

    /** Changed products, the price list items of those products plus changed items, and their images when asked. */
    private void products(Ctx c, ObjectNode response, ArrayNode data, ArrayNode deleted) {
        Set<String> ids = new LinkedHashSet<>();
        List<ObjectNode> items = org.all("Price_List_Item__c", r -> true);
        for (ObjectNode p : org.all("Product__c", c::inMarket)) {
            boolean priceChanged = items.stream().anyMatch(i -> is(i, "Product__c", p) && Org.modifiedAfter(i, c.lastSync));
            if (Org.modifiedAfter(p, c.lastSync) || priceChanged) ids.add(p.path("Id").asText());
        }
        if (c.includeBody) response.putArray("urlData");
        for (String id : ids) {
            data.add(org.out(org.get(id)));
            if (c.includeBody) addAttachment(response, org.get(id).path("Product_Image_Attachment_ID__c").asText());
        }
        for (ObjectNode i : items) if (ids.contains(i.path("Product__c").asText())) data.add(org.out(i));
        deleted.addAll(org.deletedIds("Product__c", c.lastSync));
    }

    /**
     * Open activities of the contact, each followed by the questions of its survey (the app keeps only questions
     * in the contact's language and drops the survey otherwise). Completed activities go to deleted_data.
     */
    private void surveys(Ctx c, ArrayNode data, ArrayNode deleted) {
        List<ObjectNode> questions = new ArrayList<>();
        for (ObjectNode a : org.all("Activity__c", a -> is(a, "Contact__c", c.contact))) {
            ObjectNode template = org.get(a.path("Activity_Template__c").asText());
            String surveyId = template == null ? "" : template.path("Retailer_Quiz_Assessment__c").asText();
            List<ObjectNode> qs = org.all("Survey_Questions__c", q -> q.path("Survey__c").asText().equals(surveyId));
            boolean changed = Org.modifiedAfter(a, c.lastSync) || Org.modifiedAfter(org.get(surveyId), c.lastSync)
                    || qs.stream().anyMatch(q -> Org.modifiedAfter(q, c.lastSync));
            if (isCompleted(a)) {
                if (changed) deleted.add(a.path("Id").asText());
            } else if (changed) {
                data.add(activity(a));
                for (ObjectNode q : qs) questions.add(org.ref(org.out(q), "Survey__c"));
            }
        }
        data.addAll(questions);
        deleted.addAll(org.deletedIds("Activity__c", c.lastSync));
    }

    private static boolean isCompleted(ObjectNode activity) {
        return "Completed".equals(activity.path("Status__c").asText());
    }

    private ObjectNode activity(ObjectNode a) {
        ObjectNode o = org.ref(org.out(a), "Activity_Template__c");
        if (o.has("Activity_Template__r")) org.ref((ObjectNode) o.get("Activity_Template__r"), "Retailer_Quiz_Assessment__c");
        return o;
    }

    private void addAttachment(ObjectNode response, String id) {
        ObjectNode a = org.get(id);
        if (a == null || !"Attachment".equals(org.typeOf(a))) return;
        ArrayNode urlData = response.has("urlData") ? (ArrayNode) response.get("urlData") : response.putArray("urlData");
        String body = a.path("Body").asText();
        String contentType = a.path("ContentType").asText("image/png");
        urlData.addObject().put("id", id).put("parentId", a.path("ParentId").asText()).put("body", body)
                .put("url", Org.API + "/sobjects/Attachment/" + id + "/Body").put("length", Base64.getDecoder().decode(body).length)
                .put("format", contentType.substring(contentType.indexOf('/') + 1));
    }

    /** UpdateObjectData: FieldValues [{Id, id}, {field, value}...] on a record of ObjectApiName that belongs to the user. */
    private String update(Ctx c, JsonNode meta, ArrayNode data) {
        String type = meta.path("ObjectApiName").asText();
        ObjectNode fields = M.createObjectNode();
        for (JsonNode f : meta.path("FieldValues")) fields.set(f.path("FieldName").asText(), f.path("Value"));
        ObjectNode record = org.get(fields.path("Id").asText(null));
        boolean own = record != null && (record == c.contact || record == c.user || c.accounts.contains(record.path("Id").asText()));
        if (!own || !type.equals(org.typeOf(record))) return "No " + type + " record " + fields.path("Id").asText() + " for this user";
        org.setFields(record, fields);
        data.add(org.out(record));
        return null;
    }

    /** Compares dotted build numbers such as "2.2" and "2.10" part by part. */
    static int compareBuilds(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
