// Stand-in for the VoIP SDK, which is not served: no media, no network. Its licence check stays in
// force: every licence key is refused, so accounts never register and calls end at once.
package com.counterpath.sdk;

import com.counterpath.sdk.pb.Account;

public class SipAccountApi {
    private final SipPhone phone;

    private SipAccountApi(SipPhone phone) {
        this.phone = phone;
    }

    public static SipAccountApi get(SipPhone phone) {
        return new SipAccountApi(phone);
    }

    public SipAccount newAccount(Account.AccountSettings settings) {
        return new SipAccount(phone, settings);
    }
}
