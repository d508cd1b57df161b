/*
 * Stand-in for a bot behind its outgoing URL (chatbot and slash commands), which can't be had here. The stand-in
 * server serves it at /bot (the "url" of the bots in data.json, resolved against the server's own address) and calls
 * it as it calls any bot URL: a form POST with channel_id, user_id, username, timestamp, post_id and either text (a
 * chat message), command and text (a slash command) or payload (a button press: JSON with callback_id, post_id and
 * the pressed action). It answers JSON {text, attachments: [{callback_id, text, actions: [{type, name, value, text}]}]},
 * computed from that input: to /dice N a number from 1 to N (6 without N); to a button press, which button was
 * pressed; to a chat message or any other command, a reply that quotes it and offers two buttons.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static standin.StandInServer.*;

class StandInBot {
    static JsonObject answer(StandInServer.Call c) {
        if (c.has("payload")) {
            JsonObject a = JsonParser.parseString(c.s("payload")).getAsJsonObject().getAsJsonArray("actions").get(0).getAsJsonObject();
            return o("text", "@" + c.s("username") + " pressed " + str(a, "text") + " (" + str(a, "name") + " = " + str(a, "value") + ")");
        }
        String cmd = c.s("command"), text = String.valueOf(c.s("text")).trim();
        if ("dice".equals(cmd)) {
            int n = text.matches("0*[1-9]\\d{0,8}") ? Integer.parseInt(text) : 6;
            return o("text", "@" + c.s("username") + " rolled " + (1 + RND.nextInt(n)) + " (1-" + n + ")");
        }
        JsonArray buttons = new JsonArray();
        for (String b : new String[]{"Yes", "No"}) buttons.add(o("type", "button", "name", "answer", "value", b.toLowerCase(), "text", b));
        JsonArray attachments = new JsonArray();
        attachments.add(o("callback_id", "quote", "text", "Is that right?", "actions", buttons));
        return o("text", "You said: \"" + (cmd == null ? "" : "/" + cmd + " ") + text + "\"", "attachments", attachments);
    }
}
