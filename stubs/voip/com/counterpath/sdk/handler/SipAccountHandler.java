// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk.handler;

import com.counterpath.sdk.SipAccount;
import com.counterpath.sdk.pb.Account;

public interface SipAccountHandler {
    void onSipAccountStatusChangedEvent(SipAccount account, Account.AccountEvents.AccountStatusChangedEvent event);

    class SipAccountHandlerAdapter implements SipAccountHandler {
        public void onSipAccountStatusChangedEvent(SipAccount account, Account.AccountEvents.AccountStatusChangedEvent event) {
        }
    }
}
