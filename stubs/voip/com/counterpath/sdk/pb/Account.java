// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.pb;

public class Account {
    /** Account settings; nothing here registers without a licence, so they are not kept. */
    public static class AccountSettings {
        public AccountSettings setUsername(String username) {
            return this;
        }

        public AccountSettings setDomain(String domain) {
            return this;
        }

        public AccountSettings setPassword(String password) {
            return this;
        }

        public AccountSettings setUseOutbound(boolean useOutbound) {
            return this;
        }

        public AccountSettings setUseRport(boolean useRport) {
            return this;
        }

        public AccountSettings setSipTransportType(int sipTransportType) {
            return this;
        }

        public AccountSettings setUdpKeepAliveTime(int seconds) {
            return this;
        }

        public AccountSettings setTcpKeepAliveTime(int seconds) {
            return this;
        }
    }

    public static class AccountEvents {
        public static class AccountStatusChangedEvent {
            private final int accountStatus;

            public AccountStatusChangedEvent(int accountStatus) {
                this.accountStatus = accountStatus;
            }

            public int getAccountStatus() {
                return accountStatus;
            }
        }
    }
}
