// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.pb;

public class Conversation {
    public static class ConversationSettings {
        public ConversationSettings setNatTraversalMode(int mode) {
            return this;
        }

        public ConversationSettings setNatTraversalServerSource(int source) {
            return this;
        }
    }

    public static class ConversationEvents {
        public static class NewConversationEvent {
            private final int conversationType;
            private final String remoteAddress, remoteDisplayName;

            public NewConversationEvent(int conversationType, String remoteAddress, String remoteDisplayName) {
                this.conversationType = conversationType;
                this.remoteAddress = remoteAddress;
                this.remoteDisplayName = remoteDisplayName;
            }

            public int getConversationType() {
                return conversationType;
            }

            public String getRemoteAddress() {
                return remoteAddress;
            }

            public String getRemoteDisplayName() {
                return remoteDisplayName;
            }
        }

        public static class ConversationStateChangedEvent {
            public int getConversationState() {
                return 0;
            }
        }

        public static class ConversationEndedEvent {
        }
    }
}
