// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk;

import com.counterpath.sdk.handler.SipConversationHandler;
import com.counterpath.sdk.pb.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SipConversation {
    private final SipConversationApi api;
    private boolean ended;

    SipConversation(SipConversationApi api) {
        this.api = api;
    }

    public void addParticipant(String uri) {
    }

    public void setMediaEnabled(int mediaType, boolean enabled) {
    }

    /** A conversation on an unlicensed phone ends at once. */
    public void start() {
        end();
    }

    public void accept() {
        start();
    }

    public void reject() {
        end();
    }

    public void end() {
        if (ended) {
            return;
        }
        ended = true;
        api.account.phone.post(new Runnable() {
            @Override
            public void run() {
                for (SipConversationHandler h : new ArrayList<>(api.handlers)) {
                    h.onConversationEndedEvent(SipConversation.this, new Conversation.ConversationEvents.ConversationEndedEvent());
                }
            }
        });
    }
}
