// Stand-in for Ably's Message (the Ably service can't be had here): one message polled from the local backend;
// data is a Gson JsonObject when the backend sent a JSON object, else a String.
package io.ably.lib.types;

public class Message {

    public long id;
    public String name;
    public Object data;

    public Message(long id, String name, Object data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    @Override
    public String toString() {
        return "{Message id=" + id + " name=" + name + " data=" + data + "}";
    }
}
