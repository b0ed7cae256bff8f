// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.pb;

public class Account {
    public static class AccountSettings {
        private String username, domain, password;
        private boolean useOutbound, useRport;
        private int sipTransportType, udpKeepAliveTime, tcpKeepAliveTime;

        public AccountSettings setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountSettings setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountSettings setPassword(String password) {
            this.password = password;
            return this;
        }

        public AccountSettings setUseOutbound(boolean useOutbound) {
            this.useOutbound = useOutbound;
            return this;
        }

        public AccountSettings setUseRport(boolean useRport) {
            this.useRport = useRport;
            return this;
        }

        public AccountSettings setSipTransportType(int sipTransportType) {
            this.sipTransportType = sipTransportType;
            return this;
        }

        public AccountSettings setUdpKeepAliveTime(int seconds) {
            this.udpKeepAliveTime = seconds;
            return this;
        }

        public AccountSettings setTcpKeepAliveTime(int seconds) {
            this.tcpKeepAliveTime = seconds;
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
