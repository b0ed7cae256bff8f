// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk;

import com.counterpath.sdk.handler.SipConversationHandler;
import com.counterpath.sdk.pb.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SipConversationApi {
    private static final List<SipConversationApi> apis = new ArrayList<>();
    final SipAccount account;
    final List<SipConversationHandler> handlers = new ArrayList<>();

    private SipConversationApi(SipAccount account) {
        this.account = account;
    }

    /** One api per account, so handlers added through one get() reach every conversation. */
    public static SipConversationApi get(SipAccount account) {
        for (SipConversationApi api : apis) {
            if (api.account == account) {
                return api;
            }
        }
        SipConversationApi api = new SipConversationApi(account);
        apis.add(api);
        return api;
    }

    public void setDefaultSettings(Conversation.ConversationSettings settings) {
    }

    public void addHandler(SipConversationHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public SipConversation newConversation() {
        return new SipConversation(this);
    }
}
