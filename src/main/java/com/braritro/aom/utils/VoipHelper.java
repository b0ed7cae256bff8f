/*
 * Wraps a SIP SDK for the app: it builds a single phone instance, registers one account from
 * stored preferences, and routes SDK callbacks to the handler fields at the bottom. onRegister
 * calls initializePhone first, because the account, conversation API and audio query all hang off
 * the phone; initializePhone does nothing while a phone exists, and the licensing error handler
 * clears it so the next call builds a new one. Incoming calls are stored in the shared Const
 * fields and open AudioCallActivity, and the ended handler clears that slot. SDK permission
 * requests go through the BaseActivity when one was given, with a set of pending names to avoid
 * asking twice.
 */
package com.braritro.aom.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.counterpath.sdk.MediaManager;
import com.counterpath.sdk.SipAccount;
import com.counterpath.sdk.SipAccountApi;
import com.counterpath.sdk.SipAudio;
import com.counterpath.sdk.SipConversation;
import com.counterpath.sdk.SipConversationApi;
import com.counterpath.sdk.SipPhone;
import com.counterpath.sdk.android.PermissionsHandler;
import com.counterpath.sdk.android.SipAudioAndroid;
import com.counterpath.sdk.android.SipPhoneAndroid;
import com.counterpath.sdk.handler.SipAccountHandler;
import com.counterpath.sdk.handler.SipAudioHandler;
import com.counterpath.sdk.handler.SipConversationHandler;
import com.counterpath.sdk.handler.SipPhoneHandler;
import com.counterpath.sdk.pb.Account;
import com.counterpath.sdk.pb.Audio;
import com.counterpath.sdk.pb.Conversation;
import com.counterpath.sdk.pb.Media;
import com.counterpath.sdk.pb.Phone;
import com.braritro.aom.AudioCallActivity;
import com.braritro.aom.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements PermissionsHandler so the phone created in initializePhone sends its runtime
 * permission needs to requestPermissions here.
 */
public class VoipHelper implements PermissionsHandler {
    private static final String TAG = "VoipHelper";
    /**
     * Used for toasts, system services and starting activities; it may be a non-activity context,
     * which is why every started intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Stays null when the Context constructor is used; requestPermissions then still marks names
     * as pending but sends no request.
     */
    private BaseActivity baseActivity;
    /**
     * Null until onRegister gets past its username and domain check.
     */
    public SipAccount account = null;
    public SipPhoneAndroid phone = null;
    /**
     * Set only by a successful onRegister; setHandler dereferences it, so it must run after that.
     */
    public SipConversationApi conversationApi;
    private PreferenceHelper preferenceHelper;
    /**
     * Permission names asked for but not yet answered: requestPermissions adds them and
     * onRequestPermissionsResult removes them.
     */
    private Set<String> mPendingPermissionRequests = new HashSet<>();


    public VoipHelper(Context context) {
        this.context = context;
        preferenceHelper = new PreferenceHelper(context);

    }

    public VoipHelper(BaseActivity context) {
        this.baseActivity = context;
        this.context = context;
        preferenceHelper = new PreferenceHelper(context);

    }

    /**
     * Returns null before initializePhone and again after a licensing error clears the phone.
     */
    private SipPhoneAndroid getPhone() {
        return this.phone;
    }

    /**
     * The phone is built before the credential check, so even when registration is refused for a
     * missing username or domain the phone exists afterwards and the battery prompt may already
     * have been shown.
     */
    public void onRegister() {

        initializePhone(preferenceHelper.getVoipLicence());

        if (preferenceHelper.getVoipNo().isEmpty()||preferenceHelper.getVoipDomain().isEmpty())
            Toast.makeText(context,"Domain or Username not found!",Toast.LENGTH_SHORT).show();
        else {
            Account.AccountSettings settings = new Account.AccountSettings().setUsername(preferenceHelper.getVoipNo()).setDomain(preferenceHelper.getVoipDomain());


            // A null password leaves the settings without one; only username and domain are
            // required.
            if (preferenceHelper.getVoipPassword() != null)
                settings.setPassword(preferenceHelper.getVoipPassword());
            settings.setUseOutbound(false);
            settings.setUseRport(true);
            settings.setSipTransportType(2);
            // The account is created with the settings as they stand here; the keep-alive values
            // set below are applied afterwards, one transport type per
            // configureTransportAccountSettings call.
            this.account = SipAccountApi.get(getPhone()).newAccount(settings);
            // UDP/TCP keep alive times (9s/270s) for transport type 2
            settings.setUdpKeepAliveTime(9);
            settings.setTcpKeepAliveTime(270);
            // The same settings object is reused for both transport calls: only the UDP value
            // changes between them, so both transport types get a TCP keep-alive of 270.
            account.configureTransportAccountSettings(settings, 2);
            // UDP/TCP keep alive times (30s/270s) for transport type 1
            settings.setUdpKeepAliveTime(30);
            settings.setTcpKeepAliveTime(270);
            account.configureTransportAccountSettings(settings, 1);
            // The handler and conversation defaults are attached before account.enable(), so they
            // are in place when status changes and calls start arriving.
            this.account.addHandler(accountHandler);
            this.conversationApi = SipConversationApi.get(account);

            Conversation.ConversationSettings conSettings = new Conversation.ConversationSettings();
            conSettings.setNatTraversalMode(1);
            conSettings.setNatTraversalServerSource(1);
            conversationApi.setDefaultSettings(conSettings);
            conversationApi.addHandler(conversationHandler);
            account.enable();

            // enable() only starts registration; the actual outcome arrives later through
            // accountHandler.
            AppLog.Log(TAG, "onRegister() register was successful");

            // query the current device volume via SipAudio
            SipAudioAndroid.get(getPhone()).queryDeviceVolume();
        }
    }


    /**
     * The caller's handler is added first, then the built-in conversationHandler; a null handler
     * skips only the first step.
     */
    public void setHandler(SipConversationHandler handler) {
        if (handler != null)
            conversationApi.addHandler(handler);

        this.conversationApi.addHandler(conversationHandler);
    }


    /**
     * Does nothing while a phone exists, so repeated onRegister calls reuse it; a new phone, and
     * the battery prompt, appear only on the first call or after a licensing error.
     */
    public void initializePhone(String licence) {
        if (phone == null) {
            /* ask the user to exempt the app from battery optimizations */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = this.context.getPackageName();
                PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(packageName) == false) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // Needed because the context may not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(intent);
                }
            }

            this.phone = new SipPhoneAndroid(context, licence, false);
            // Must follow construction so SDK permission requests reach this helper's
            // requestPermissions.
            phone.addPermissionsHandler(this);

            Media.MediaStackSettings mediaStackSettings = new Media.MediaStackSettings();
            // The media stack is initialized with default settings before any handlers or features
            // are turned on.
            MediaManager.get(phone).initializeMediaStack(mediaStackSettings);

            getPhone().addHandler(this.phoneHandler);
            getPhone().setLoggingEnabled(true);
            // Make sure to enable the Backgrounding Support feature.
            getPhone().enableBackgroundingSupport(getPhone().handle());
            // Make sure to enable the Network Change Manager feature.
            getPhone().enableNetworkChangeManager(getPhone().handle());
            // register the SipAudio handler listener
            SipAudio.get(getPhone()).addHandler(audioHandler);
        }
    }

    /**
     * Example: with RECORD_AUDIO already pending and a call for RECORD_AUDIO and CAMERA, only
     * CAMERA is added to the pending set and requested. The API 23 check matches
     * Activity.requestPermissions, which exists from that level.
     */
    @Override
    public void requestPermissions(int requestCode, String[] permissions) {

        /* Permissions are only needed starting from Android Marshmallow (23). On all lower
         * versions of Android permissions are always obtained at install-time.
         */
        if (23 <= Build.VERSION.SDK_INT) {

            // only request permissions that are not already waiting for a result
            ArrayList<String> permissionsToBeRequested = new ArrayList<>();
            for (String permission : permissions) {
                if (!mPendingPermissionRequests.contains(permission)) {
                    permissionsToBeRequested.add(permission);
                    mPendingPermissionRequests.add(permission);
                }
            }

            // Skips the request when every name is already pending or there is no activity to show
            // the dialog.
            if (0 < permissionsToBeRequested.size() && baseActivity != null) {
                String[] permissionsToBeRequestedAsArray = new String[permissionsToBeRequested.size()];
                // toArray fills the pre-sized array and returns it.
                permissionsToBeRequestedAsArray = permissionsToBeRequested.toArray(permissionsToBeRequestedAsArray);
                baseActivity.requestPermissions(permissionsToBeRequestedAsArray, requestCode);
            }
        }
    }

    /**
     * The activity must forward its own result here; names are cleared whether granted or denied,
     * so a later request can ask again, then the result goes to the phone if one exists.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        for (String permission : permissions) {
            mPendingPermissionRequests.remove(permission);
        }

        if (null != this.getPhone()) {
            this.getPhone().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * ACCOUNT HANDLER ==================================================================
     */
    @SuppressWarnings("FieldCanBeLocal")
    private SipAccountHandler accountHandler = new SipAccountHandler.SipAccountHandlerAdapter() {
        // Every status change dismisses the progress dialog, and the default branch dismisses it
        // again; statuses are only logged, not stored.
        @Override
        public void onSipAccountStatusChangedEvent(SipAccount acc,
                                                   Account.AccountEvents.AccountStatusChangedEvent accountStatusChangedEvent) {
            AndyUtils.removeCustomProgressDialog();

            // Codes 1, 3, 4, 5 and 6 get their own log labels; every other code, 2 included, falls
            // to the default branch and is logged as Unknown.
            switch (accountStatusChangedEvent.getAccountStatus()) {
                default:
                    AndyUtils.removeCustomProgressDialog();
                    AppLog.Log(TAG, "onSipAccountStatusChangedEvent() set to Unknown");
                    break;
                case 1:
                    AppLog.Log(TAG, "onSipAccountStatusChangedEvent() set to Registered");
                    break;
                case 3:
                    AppLog.Log(TAG, "onSipAccountStatusChangedEvent() set to UnRegistered");
                    break;

                case 6:
                    AppLog.Log(TAG, "onSipAccountStatusChangedEvent() set to Waiting to Register");
                    break;
                case 4:
                    AppLog.Log(TAG, "onSipAccountStatusChangedEvent() set to Registering");
                    break;
                case 5:
                    AppLog.Log(TAG, "onSipAccountStatusChangedEvent() set to Unregistering");
                    break;
            }
        }
    };

    /**
     * Shared by onRegister and setHandler, which both add it to conversationApi.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private SipConversationHandler conversationHandler = new SipConversationHandler.SipConversationHandlerAdapter() {

        // Only conversation type 1200 takes the incoming-call path; any other type is just logged.
        @Override
        public void onNewConversationEvent(SipConversation conversation,
                                           Conversation.ConversationEvents.NewConversationEvent value) {

            // incoming conversation
            if (value.getConversationType() == 1200) {

                // Only one call at a time: a second incoming call is rejected.
                if (Const.activeConversation == null) {
                    // Keep the new conversation as the active call and open the call screen.
                    Const.activeConversation = conversation;
                    // The event is kept alongside the conversation so the call screen can read the
                    // call's details.
                    Const.newConversationEvent = value;
                    ComponentName cn = new ComponentName(context, AudioCallActivity.class.getName());
                    Intent in = new Intent().setComponent(cn);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // REORDER_TO_FRONT brings an existing AudioCallActivity forward instead of
                    // stacking a second one.
                    in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(in);
                } else {
                    AppLog.Log(TAG, "onNewConversationEvent() reject second incoming call if we already have a call from before");
                    // The active call in Const is left untouched; only the new conversation is
                    // turned away.
                    conversation.reject();
                }
            } else {
                AppLog.Log(TAG, "onNewConversationEvent() outgoing call proceeding, all is well");
            }
        }

        @Override
        public void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent conversationStateChangedEvent) {
            // States 1020 and 1030 both log as Ringing and 1040 as Connected; other states are
            // ignored.
            switch (conversationStateChangedEvent.getConversationState()) {
                case 1020:
                case 1030:
                    AppLog.Log(TAG, "onConversationStateChangedEvent() state set to Ringing");
                    break;
                case 1040:
                    AppLog.Log(TAG, "onConversationStateChangedEvent() state set to Connected");
                    break;
            }
        }

        @Override
        public void onConversationEndedEvent(SipConversation conversation,
                                             Conversation.ConversationEvents.ConversationEndedEvent conversationEndedEvent) {
            // The slot is cleared only for the active conversation, so when a rejected second call
            // ends the current call stays recorded.
            if (Const.activeConversation != null && conversation.equals(Const.activeConversation)) {
                Const.activeConversation = null;
                AppLog.Log(TAG, "onConversationEndedEvent() Conversation Ended");


            }

        }
    };

    /**
     * PHONE HANDLER ==================================================================
     */
    private SipPhoneHandler phoneHandler = new SipPhoneHandler.SipPhoneHandlerAdapter() {

        @Override
        public void onErrorEvent(SipPhone phone, Phone.PhoneEvents.PhoneErrorEvent phoneErrorEvent) {
            // Phone errors are only logged; no state is reset here.
            AppLog.Log(TAG, "Phone onErrorEvent MSG: " + phoneErrorEvent.getErrorText());

        }

        @Override
        public void onLogEvent(SipPhone phone, Phone.PhoneEvents.PhoneLogEvent logEvent) {
            // The subsystem name is trimmed before it is wrapped in brackets ahead of the message.
            AppLog.Log("onLogEvent", "[" + logEvent.getSubsystem().trim() + "] " + logEvent.getLogMessage());

        }

        @Override
        public void onLicensingErrorEvent(SipPhone phone, Phone.PhoneEvents.PhoneLicensingErrorEvent phoneLicensingErrorEvent) {
            // After this, account and conversationApi still refer to objects built on the released
            // phone until onRegister runs again.
            AndyUtils.showToast(phoneLicensingErrorEvent.getErrorText(), context);
            AppLog.Log(TAG, "onLicensingError() with MSG: " + phoneLicensingErrorEvent.getErrorText());
            /* Release the phone instance, so the phone can be initialized again from scratch */
            VoipHelper.this.phone = null;
        }
    };

    /**
     * AUDIO HANDLER ==================================================================
     */
    private SipAudioHandler audioHandler = new SipAudioHandler() {

        @Override
        public void onPlaySoundCompleteEvent(SipAudio audio, Audio.AudioEvents.PlaySoundCompleteEvent e) {
        }

        @Override
        public void onPlaySoundFailureEvent(SipAudio audio, Audio.AudioEvents.PlaySoundFailureEvent e) {
        }

        // Receives the result of the volume query made at the end of onRegister; like every method
        // in this handler, it leaves the event unused.
        @Override
        public void onAudioDeviceVolumeEvent(SipAudio audio, Audio.AudioEvents.AudioDeviceVolumeEvent e) {
        }

        @Override
        public void onAudioDeviceLevelChangeEvent(SipAudio audio, Audio.AudioEvents.AudioDeviceLevelChangeEvent e) {
        }

        @Override
        public void onAudioDeviceListUpdatedEvent(SipAudio audio, Audio.AudioEvents.AudioDeviceListUpdatedEvent e) {
        }

        @Override
        public void onAudioCodecListUpdatedEvent(SipAudio audio, Audio.AudioEvents.AudioCodecListUpdatedEvent e) {
        }

        @Override
        public void onSystemAudioServiceErrorEvent(SipAudio audio, Audio.AudioEvents.SystemAudioServiceErrorEvent e) {
        }
    };

}
