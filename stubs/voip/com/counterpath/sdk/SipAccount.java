// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk;

import com.counterpath.sdk.handler.SipAccountHandler;
import com.counterpath.sdk.pb.Account;

import java.util.ArrayList;
import java.util.List;

public class SipAccount {
    /** Account status code 3: unregistered. */
    private static final int UNREGISTERED = 3;
    final SipPhone phone;
    private final List<SipAccountHandler> handlers = new ArrayList<>();

    SipAccount(SipPhone phone, Account.AccountSettings settings) {
        this.phone = phone;
    }

    public void configureTransportAccountSettings(Account.AccountSettings settings, int transport) {
    }

    public void addHandler(SipAccountHandler handler) {
        handlers.add(handler);
    }

    /** Registration needs a licensed phone; a refused one leaves the account unregistered. */
    public void enable() {
        phone.post(new Runnable() {
            @Override
            public void run() {
                for (SipAccountHandler h : new ArrayList<>(handlers)) {
                    h.onSipAccountStatusChangedEvent(SipAccount.this, new Account.AccountEvents.AccountStatusChangedEvent(UNREGISTERED));
                }
            }
        });
    }
}
