/*
 * Models a conversation with management in one of two ways: parsed from the backend's thread JSON,
 * or built locally from a CommunityPost or a MaintenanceRequestMessagable before the thread exists
 * on the backend. The JSON path uses messagable_type to pick the messagable's class and parses the
 * messages array into Message objects. The local path leaves id null, sets canReply and isNew to
 * true and starts with no messages. Only subject, communityThread and placeholder can change
 * later, through their setters.
 */
package com.garberen.android.data;

import com.garberen.android.data.messagable.CommunityPost;
import com.garberen.android.data.messagable.MaintenanceRequestMessagable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A conversation with the management, about a messagable (a maintenance request, a community
 * post) or on its own. A thread built from a messagable has no id until the first reply creates it
 * on the backend.
 */
public class MessageThread implements Serializable {
    private final String id;
    private String subject;
    private final boolean canReply;
    private final boolean isNew;
    private final String messagableId;
    private final String messagableType;
    private final Serializable messagable;
    private final List<Message> messages = new ArrayList<>();
    private boolean communityThread;
    private boolean placeholder;

    public MessageThread(JSONObject json) {
        // The null fallback makes a missing id read as null, the same as in a locally built
        // thread, rather than as an empty string.
        id = json.optString("id", null);
        // isNull is true for both a missing key and a JSON null, so subject, messagable_id and
        // messagable_type end up null in either case instead of holding text.
        subject = json.isNull("subject") ? null : json.optString("subject");
        canReply = json.optBoolean("can_reply");
        isNew = json.optBoolean("is_new");
        messagableId = json.isNull("messagable_id") ? null : json.optString("messagable_id");
        messagableType = json.isNull("messagable_type") ? null : json.optString("messagable_type");
        // Only the exact type "CommunityPost" counts. With any other type, or none, a messagable
        // object that is present is parsed as a maintenance request, so a type of "Event" would
        // still yield a MaintenanceRequestMessagable.
        communityThread = "CommunityPost".equals(messagableType);
        JSONObject messagableJson = json.optJSONObject("messagable");
        if (messagableJson == null)
            messagable = null;
        else if (communityThread)
            messagable = new CommunityPost(messagableJson);
        else
            messagable = new MaintenanceRequestMessagable(messagableJson);
        JSONArray messageList = json.optJSONArray("messages");
        // The null check in the loop condition turns a missing messages array into an empty list.
        for (int i = 0; messageList != null && i < messageList.length(); i++)
            messages.add(new Message(messageList.optJSONObject(i)));
    }

    public MessageThread(CommunityPost post) {
        this(post.getId(), "CommunityPost", post);
    }

    public MessageThread(MaintenanceRequestMessagable request) {
        this(request.getId(), "MaintenanceRequest", request);
    }

    /**
     * Subject stays null, and communityThread and placeholder stay false, even for a community
     * post, until the setters change them.
     */
    private MessageThread(String messagableId, String messagableType, Serializable messagable) {
        id = null;
        canReply = true;
        isNew = true;
        this.messagableId = messagableId;
        this.messagableType = messagableType;
        this.messagable = messagable;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean getCanReply() {
        return canReply;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getMessagableId() {
        return messagableId;
    }

    public String getMessagableType() {
        return messagableType;
    }

    public Serializable getMessagable() {
        return messagable;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean isCommunityThread() {
        return communityThread;
    }

    public void setCommunityThread(boolean communityThread) {
        this.communityThread = communityThread;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}
