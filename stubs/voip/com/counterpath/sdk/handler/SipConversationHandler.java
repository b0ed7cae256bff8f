// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.handler;

import com.counterpath.sdk.SipConversation;
import com.counterpath.sdk.pb.Conversation;

public interface SipConversationHandler {
    void onNewConversationEvent(SipConversation conversation, Conversation.ConversationEvents.NewConversationEvent event);

    void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent event);

    void onConversationEndedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationEndedEvent event);

    class SipConversationHandlerAdapter implements SipConversationHandler {
        public void onNewConversationEvent(SipConversation conversation, Conversation.ConversationEvents.NewConversationEvent event) {
        }

        public void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent event) {
        }

        public void onConversationEndedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationEndedEvent event) {
        }
    }
}
