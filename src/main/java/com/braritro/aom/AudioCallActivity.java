/*
 * Runs a single SIP audio call screen: it either dials a staff member passed as the "staff" extra,
 * or presents the incoming call held in Const.activeConversation behind an Answer/Decline dialog.
 * onCreate registers conversationHandler with the shared Const.voipHelper. The handler's state
 * events then drive the status label and start the elapsed-time timer. The end button, the
 * remote-ended event and Decline all finish through onBackPressed, which stops the timer, ends the
 * local and shared conversations, clears the shared Const fields and unregisters the handler.
 * Runtime permission requests from the SIP SDK are tracked through PermissionsHandler.
 */
package com.braritro.aom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.counterpath.sdk.SipConversation;
import com.counterpath.sdk.SipConversationApi;
import com.counterpath.sdk.android.PermissionsHandler;
import com.counterpath.sdk.android.SipAudioAndroid;
import com.counterpath.sdk.handler.SipConversationHandler;
import com.counterpath.sdk.pb.Conversation;
import com.braritro.aom.models.Staff;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;
import com.braritro.aom.utils.Const;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AudioCallActivity extends BaseActivity implements PermissionsHandler {

    private String TAG = AudioCallActivity.class.getSimpleName();
    private FloatingActionButton btnCall, btnEndCall, btnMic, btnSpeaker;
    private TextView tvName, tvNumber, tvDuration, tvCallStatus;
    private CircleImageView ivImage;
    private Staff staff;
    /**
     * Conversation this screen controls. onCall sets it for outgoing calls, and it is copied from
     * Const.activeConversation for incoming ones; onConversationEndedEvent compares against it so
     * events for other conversations are ignored.
     */
    private SipConversation activeConversation = null;
    /**
     * Permissions already requested and not yet answered, so repeated SDK requests don't open
     * duplicate system prompts.
     */
    private Set<String> mPendingPermissionRequests = new HashSet<>();
    /**
     * Elapsed-call counters advanced once per timer tick; stopTimer resets only the label, not
     * these values.
     */
    private int seconds = 0;
    private int minutes = 0;
    private int hour = 0;
    /**
     * Background timer driving the duration label; null whenever no call is being timed.
     */
    private Timer timer;

    /**
     * Below Android M nothing is requested, since permissions are granted at install. Each
     * permission is requested only if it is not already pending, so asking for the same one twice
     * before the user answers produces one prompt. The request goes to the Activity's two-argument
     * requestPermissions overload.
     */
    @Override
    public void requestPermissions(int requestCode, String[] permissions) {
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
        {
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            for (String permission : permissions) {
                if (!mPendingPermissionRequests.contains(permission)) {
                    permissionsToRequest.add(permission);
                    mPendingPermissionRequests.add(permission);
                }
            }
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
            }
        }
    }

    /**
     * Answered permissions leave the pending set whatever the grant result, so a later request can
     * prompt again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (String permission : permissions) {
            mPendingPermissionRequests.remove(permission);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call);

        // The landscape lock applies only when the inflated layout contains llMainView.
        if (findViewById(R.id.llMainView) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        btnCall = (FloatingActionButton) findViewById(R.id.btnCall);
        btnEndCall = (FloatingActionButton) findViewById(R.id.btnEndCall);
        btnMic = (FloatingActionButton) findViewById(R.id.btnMic);
        btnSpeaker = (FloatingActionButton) findViewById(R.id.btnSpeaker);
        tvName = (TextView) findViewById(R.id.tvName);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvCallStatus = (TextView) findViewById(R.id.tvCallStatus);
        ivImage = (CircleImageView) findViewById(R.id.ivImage);
        btnCall.setOnClickListener(this);
        btnEndCall.setOnClickListener(this);
        btnMic.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);

        // Without the shared helper and its conversation API no call can be placed or received, so
        // the screen reports an error and closes.
        if (Const.voipHelper != null && Const.voipHelper.conversationApi != null) {
            // Registered before dialing or showing the dialog; onBackPressed unregisters it.
            Const.voipHelper.setHandler(conversationHandler);

            if (getIntent().hasExtra("staff")) {
                staff = (Staff) getIntent().getExtras().getSerializable("staff");
                setData();
            }else if(Const.activeConversation!=null){
                activeConversation=Const.activeConversation;
                openIncomingCallDialog(Const.newConversationEvent);
            } else {
                AndyUtils.showToast(getString(R.string.text_api_response_error), this);
                onBackPressed();
            }
        } else {
            AndyUtils.showToast(getString(R.string.text_api_response_error), this);
            onBackPressed();
        }
    }

    /**
     * Receives SDK callbacks for the shared helper's conversations and mirrors them in the status
     * label and buttons.
     */
    private SipConversationHandler conversationHandler = new SipConversationHandler.SipConversationHandlerAdapter() {

        public void onNewConversationEvent(SipConversation conversation, Conversation.ConversationEvents.NewConversationEvent evt) {
            // 1200 is the incoming conversation type
            if (evt.getConversationType() != 1200) {
                AppLog.Log(TAG, "onNewConversationEvent() outgoing call proceeding, all is well");
            }
        }

        public void onConversationStateChangedEvent(final SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent evt) {
            switch (evt.getConversationState()) {
                // invited / ringing states
                case 1020:
                case 1030:
                    AppLog.Log(TAG, "onConversationStateChangedEvent() state set to Ringing");
                    tvCallStatus.setText(getString(R.string.text_ringing));
                    break;
                // connected state
                case 1040:
                    AppLog.Log(TAG, "onConversationStateChangedEvent() state set to Connected");
                    tvCallStatus.setText(getString(R.string.text_connected));
                    // Each connected event restarts timing, because startTimer cancels any earlier
                    // timer first.
                    startTimer();
                    break;
            }
        }

        public void onConversationEndedEvent(final SipConversation conversation, Conversation.ConversationEvents.ConversationEndedEvent evt)
        {
            // Events for any other conversation are ignored.
            if (conversation.equals(activeConversation)) {
                tvCallStatus.setText(getString(R.string.text_ended));
                AndyUtils.showToast("Ended", AudioCallActivity.this);
                btnCall.setEnabled(true);
                btnEndCall.setEnabled(false);
                // The dialog is dismissed first because onBackPressed returns early while it is
                // showing.
                if(Const.incomingCallDialog!=null&&Const.incomingCallDialog.isShowing())
                    Const.incomingCallDialog.dismiss();
                onBackPressed();
                AppLog.Log(TAG, "onConversationEndedEvent() Conversation Ended");
            }
        }
    };

    /**
     * Fills in the callee's details, resets the duration label and dials right away.
     */
    private void setData() {
        tvName.setText(staff.getName());
        tvNumber.setText(staff.getVoipNumber());
        stopTimer();
        onCall();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCall:onCall();break;
            case R.id.btnEndCall:onEndCall();break;
            // The button's selected state is toggled first and then passed as the mute flag, so a
            // selected button means a muted mic.
            case R.id.btnMic:{
                if (Const.voipHelper.phone != null) {
                    btnMic.setSelected(!btnMic.isSelected());
                    SipAudioAndroid.get(Const.voipHelper.phone).setMicMute(btnMic.isSelected());
                }
            }break;
            // Same pattern as the mic: a selected button means speakerphone on.
            case R.id.btnSpeaker:{
                if (Const.voipHelper.phone != null) {
                    btnSpeaker.setSelected(!btnSpeaker.isSelected());
                    SipAudioAndroid.get(Const.voipHelper.phone).setSpeakerPhone(btnSpeaker.isSelected());
                }
            }break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onCall() {
        // Disabled first so a second tap cannot start another conversation while this one runs.
        btnCall.setEnabled(false);

        String uri = staff.getVoipNumber();
        // Bare numbers are turned into full SIP URIs. For example, "1001" becomes "sip:1001@"
        // followed by the domain from pHelper.getVoipDomain(). Values that already have a scheme or
        // a host are left unchanged.
        if (!uri.startsWith("sip:")) {
            uri = "sip:" + uri;
        }
        // For example, "1001@pbx" only gains the prefix and becomes "sip:1001@pbx", while
        // "sip:1001" gains only the domain.
        if (!uri.contains("@")) {
            uri = uri + "@" + pHelper.getVoipDomain();
        }

        // A fresh conversation is created for each call on the shared account and replaces any
        // previous value of activeConversation.
        activeConversation=SipConversationApi.get(Const.voipHelper.account).newConversation();
        activeConversation.addParticipant(uri);
        // 2 = video media; calls are audio only
        activeConversation.setMediaEnabled(2, false);
        activeConversation.start();

        tvCallStatus.setText(getString(R.string.text_trying));
        btnEndCall.setEnabled(true);
        AppLog.Log(TAG, "onCall() call started to: " + uri);
    }

    /**
     * Does not end the conversation itself; onBackPressed, called last, ends it and closes the
     * screen.
     */
    public void onEndCall() {
        btnCall.setEnabled(true);
        btnEndCall.setEnabled(false);
        tvCallStatus.setText(getString(R.string.text_ended));
        AndyUtils.showToast(getString(R.string.text_ended), this);
        AppLog.Log(TAG, "onEndCall() call ended");
        onBackPressed();
    }

    private void startTimer() {
        // Cancelling first keeps at most one timer ticking.
        stopTimer();
        timer = new Timer();
        // First tick at delay 0, then every 1000 ms at a fixed rate.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so label updates and counter changes are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: ticks 1 to 60 show 00:00:01 to 00:00:60. On the next tick the 60
                        // is shown again and rolled into minutes 1 and seconds 0, then
                        // incremented, so the label reads 00:01:01. Minutes reaching 60 roll into
                        // hour on the same path.
                        if (seconds == 60) {
                            tvDuration.setText(String.format("%02d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            minutes = minutes + seconds / 60;
                            seconds = seconds % 60;
                            hour = hour + minutes / 60;
                            minutes = minutes % 60;
                        }
                        seconds++;
                        tvDuration.setText(String.format("%02d", hour) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        // Nulling the timer makes repeated calls harmless; the label always resets to zero.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tvDuration.setText("00:00:00");
    }

    @Override
    public void onBackPressed() {
        // The timer is stopped even when the early return below is taken.
        stopTimer();
        AppLog.Log(TAG, "onBackPressed Called");
        // While the incoming-call dialog is visible, Back leaves the call alone; the dialog's
        // buttons and the ended event dismiss it before calling here.
        if(Const.incomingCallDialog!=null&&Const.incomingCallDialog.isShowing())
            return;
        Const.incomingCallDialog=null;
        // For incoming calls both references point to the same conversation, so end() is reached
        // through each of them.
        if(activeConversation!=null){
            activeConversation.end();
        }
        activeConversation=null;
        if(Const.activeConversation!=null){
            Const.activeConversation.end();
        }
        Const.activeConversation=null;
        Const.newConversationEvent=null;
        // Clears the handler registered in onCreate.
        if(Const.voipHelper!=null&& Const.voipHelper.conversationApi!=null)
            Const.voipHelper.setHandler(null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // a screen closed without back handling stops its call timer too
        stopTimer();
        super.onDestroy();
    }

    /**
     * Fills the caller labels and shows an Answer/Decline dialog for activeConversation. The
     * dialog is stored in Const.incomingCallDialog so the handler and onBackPressed can check it.
     */
    private void openIncomingCallDialog(Conversation.ConversationEvents.NewConversationEvent evt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AudioCallActivity.this);
        String user = evt.getRemoteDisplayName();
        // With an empty display name, the label shows the unknown-number text and the dialog
        // message falls back to the remote address.
        if(user.isEmpty()){
            tvName.setText(getString(R.string.status_unknown_number));
            user = evt.getRemoteAddress();
        }else{
            tvName.setText(evt.getRemoteDisplayName());
        }
        tvNumber.setText("");
        builder.setMessage(getString(R.string.callDialogMessage) + " " + user).setTitle(R.string.callDialogTitle);
        builder.setPositiveButton("Answer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btnCall.setEnabled(false);
                btnEndCall.setEnabled(true);

                tvCallStatus.setText(getString(R.string.text_accepting_incoming));
                // Video is disabled before accepting, as in onCall, so the answered call carries
                // audio only.
                activeConversation.setMediaEnabled(2, false);
                activeConversation.accept();
                // Dismissed through the shared reference, which onBackPressed checks.
                Const.incomingCallDialog.dismiss();
                AppLog.Log(TAG, "onNewConversationEvent() Incoming call accepted");
            }
        });
        builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btnCall.setEnabled(true);
                btnEndCall.setEnabled(false);

                tvCallStatus.setText(getString(R.string.text_rejected_incoming));
                activeConversation.reject();
                // Dismissed before onBackPressed so that method's early return for a showing
                // dialog is not taken.
                Const.incomingCallDialog.dismiss();
                onBackPressed();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back is consumed so it cannot cancel the dialog; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true; // Consumed
                } else {
                    return false; // Not consumed
                }
            }
        });
        // A finishing activity gets no new dialog, and Const.incomingCallDialog then keeps its
        // previous value.
        if (!this.isFinishing()) {
            Const.incomingCallDialog = builder.create();
            Const.incomingCallDialog.show();
        }
    }
}
