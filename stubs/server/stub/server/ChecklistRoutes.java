package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The checklists of a location with their sets and time slots, a slot's questions, and the answers
 * to them (tables checklists, checklist_sets, checklist_slots, checklist_questions and
 * checklist_answers of seed/checklist.json). A slot's times are minute offsets to the start of the
 * current hour, or to the server's current time for a slot marked "from_now" (so that a live checklist
 * always ends soon); its answer rows are made when its questions are first asked for. An answer that is
 * refused is a 500 with the reason, as the app reads it.
 */
public class ChecklistRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/locations/{cid}/checklists", ChecklistRoutes::checklists);
        server.route("GET", "/api/checklists/sets/{cid}/questions", ChecklistRoutes::questions);
        server.route("POST", "/api/checklists/answers/{cid}", ChecklistRoutes::answer);
    }

    /** Every checklist of the location, each with its sets and their slots, and the server's time. */
    private static Object checklists(Req req) {
        req.user();
        JsonArray list = new JsonArray();
        for (JsonObject checklist : Store.where("checklists", "location_id", number(req.param("cid")))) {
            JsonArray sets = new JsonArray();
            for (JsonObject set : Store.where("checklist_sets", "checklist_id", checklist.get("id"))) {
                JsonArray slots = new JsonArray();
                for (JsonObject slot : Store.where("checklist_slots", "set_id", set.get("id"))) {
                    slots.add(slot(slot));
                }
                JsonObject s = new JsonObject();
                s.add("name", set.get("name"));
                s.add("question_set", CoreRoutes.data(slots));
                sets.add(s);
            }
            JsonObject c = new JsonObject();
            c.add("name", checklist.get("name"));
            c.addProperty("current_time", Store.now());
            c.add("checklist_set", CoreRoutes.data(sets));
            list.add(c);
        }
        return CoreRoutes.data(list);
    }

    /**
     * The slot with its questions, each with its answer id and whether it is answered; no "data"
     * when the slot's set has no questions.
     */
    private static Object questions(Req req) {
        req.user();
        JsonObject slot = Store.find("checklist_slots", "id", number(req.param("cid")));
        if (slot == null) {
            throw new HttpError(404, "Checklist not found");
        }
        JsonArray answers = new JsonArray();
        for (JsonObject q : Store.where("checklist_questions", "set_id", slot.get("set_id"))) {
            JsonObject row = answerRow(slot, q);
            JsonObject question = new JsonObject();
            for (String f : new String[]{"id", "question", "answer_type", "can_upload", "can_comment", "is_upload_mandatory"}) {
                question.add(f, q.get(f));
            }
            JsonObject a = new JsonObject();
            a.add("checklist_answer_id", row.get("id"));
            a.add("is_answered", row.get("is_answered"));
            a.add("question", CoreRoutes.data(question));
            answers.add(a);
        }
        if (answers.size() == 0) {
            return new JsonObject();
        }
        JsonObject set = Store.find("checklist_sets", "id", slot.get("set_id"));
        JsonObject s = slot(slot);
        s.add("answers", CoreRoutes.data(answers));
        JsonArray sets = new JsonArray();
        sets.add(s);
        JsonObject d = new JsonObject();
        d.add("name", Store.find("checklists", "id", set.get("checklist_id")).get("name"));
        d.addProperty("time", Store.now());
        d.add("question_set", CoreRoutes.data(sets));
        return CoreRoutes.data(d);
    }

    /**
     * Stores an answer (JSON body, or the text parts and "file" of a multipart upload), marking its
     * question answered, after checking it against the question's type and the slot's time.
     */
    private static Object answer(Req req) {
        JsonObject user = req.user();
        JsonObject row = Store.find("checklist_answers", "id", number(req.param("cid")));
        if (row == null) {
            throw new HttpError(404, "Answer not found");
        }
        JsonObject q = Store.find("checklist_questions", "id", row.get("question_id"));
        JsonObject slot = Store.find("checklist_slots", "id", row.get("slot_id"));
        if (Store.now() >= time(slot, "end_min")) {
            throw refused("Time over for this checklist");
        }
        String type = req.header("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        JsonObject in = new JsonObject();
        if (multipart) {
            for (Map.Entry<String, String> part : req.form().entrySet()) {
                in.addProperty(part.getKey(), part.getValue());
            }
        } else {
            in = req.json();
        }
        byte[] file = multipart ? req.files().get("file") : null;
        String id = text(in, "id");
        String comment = text(in, "comment");
        String textAns = text(in, "textAns");
        String booleanAns = text(in, "booleanAns");
        double rating = amount(in, "rating");
        double temperature = amount(in, "temperatureAns");
        if (id != null && !id.equals(q.get("id").getAsString())) {
            throw refused("This answer belongs to another question");
        }
        switch (q.get("answer_type").getAsString()) {
            case "temperature_check":
                if (!(temperature >= 35 && temperature <= 41) && !(temperature >= 95 && temperature <= 106)) {
                    throw refused("A temperature of 35.0-41.0 C or 95.0-106.0 F is needed");
                }
                if (comment == null) {
                    throw refused("A name is needed with the temperature");
                }
                break;
            case "boolean":
                if (!"true".equals(booleanAns) && !"false".equals(booleanAns)) {
                    throw refused("A yes or no answer is needed");
                }
                break;
            case "text":
                if (textAns == null) {
                    throw refused("A text answer is needed");
                }
                break;
            case "rating":
                if (rating < 1 || rating > 5) {
                    throw refused("A rating of 1 to 5 is needed");
                }
                break;
            default:
                break;
        }
        if (file == null && ("image".equals(q.get("answer_type").getAsString()) || q.get("is_upload_mandatory").getAsBoolean())) {
            throw refused("A photo is needed");
        }
        row.addProperty("is_answered", true);
        row.add("answered_by", user.get("id"));
        row.addProperty("answered_at", Store.now());
        row.addProperty("comment", comment);
        row.addProperty("text_ans", textAns);
        row.addProperty("boolean_ans", booleanAns == null ? null : Boolean.valueOf(booleanAns));
        row.addProperty("rating", (int) rating);
        row.addProperty("temperature_ans", temperature);
        row.addProperty("file_name", file == null ? null : req.fileName("file"));
        row.addProperty("file_size", file == null ? 0 : file.length);
        JsonObject answer = new JsonObject();
        answer.add("id", q.get("id"));
        answer.addProperty("comment", comment);
        answer.addProperty("textAns", textAns);
        answer.addProperty("rating", (int) rating);
        answer.add("booleanAns", row.get("boolean_ans"));
        answer.addProperty("file_url", file == null ? null : "/api/checklists/answers/" + row.get("id") + "/file");
        answer.addProperty("temperatureAns", temperature);
        return answer;
    }

    /** A slot as the lists show it: id, times in epoch seconds and its question counts. */
    private static JsonObject slot(JsonObject slot) {
        int filled = 0;
        for (JsonObject a : Store.where("checklist_answers", "slot_id", slot.get("id"))) {
            filled += a.get("is_answered").getAsBoolean() ? 1 : 0;
        }
        JsonObject s = new JsonObject();
        s.add("checklist_set_id", slot.get("id"));
        s.addProperty("start_time", time(slot, "start_min"));
        s.addProperty("end_time", time(slot, "end_min"));
        s.addProperty("total_questions", Store.where("checklist_questions", "set_id", slot.get("set_id")).size());
        s.addProperty("total_filled_questions", filled);
        return s;
    }

    /** The slot's answer row for the question, made unanswered when there is none yet. */
    private static JsonObject answerRow(JsonObject slot, JsonObject question) {
        for (JsonObject a : Store.where("checklist_answers", "slot_id", slot.get("id"))) {
            if (a.get("question_id").getAsLong() == question.get("id").getAsLong()) {
                return a;
            }
        }
        JsonObject a = new JsonObject();
        a.add("slot_id", slot.get("id"));
        a.add("question_id", question.get("id"));
        a.addProperty("is_answered", false);
        return Store.insert("checklist_answers", a);
    }

    /** Epoch seconds of a slot's minute offset to the start of the current hour (to now when "from_now"). */
    private static long time(JsonObject slot, String offset) {
        long base = slot.has("from_now") ? Store.now() : Store.now() / 3600 * 3600;
        return base + slot.get(offset).getAsLong() * 60;
    }

    /** A non-blank text field, trimmed, or null. */
    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        String s = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    /** A number field; 0 when absent or not a number (the app's "not given"). */
    private static double amount(JsonObject o, String field) {
        String s = text(o, field);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static HttpError refused(String message) {
        return new HttpError(500, message);
    }

    /** A path number; a 404 when it is none. */
    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "Not found: " + s);
        }
    }
}
