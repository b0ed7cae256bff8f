/*
 * Shows the detail screen for the ambulance request held in the host activity's ambulanceDetail,
 * and sends the status changes, staff calls and notes made from it. setData copies that request
 * into the views, and can be called again to refresh the parts that change. Button taps build
 * parameter maps and send them through HttpRequester with this fragment as listener, and
 * onTaskCompleted handles each reply by service code. Notes are polled every five seconds by a
 * Timer while the note list is open. A note is added either as text or as a camera photo that goes
 * through a square crop first. Fields such as to, from, selectedHospital, sendActionParam, picUri,
 * staff and dist carry state between these steps.
 */
package com.braritro.aom.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.soundcloud.android.crop.Crop;
import com.braritro.aom.AudioCallActivity;
import com.braritro.aom.BaseActivity;
import com.braritro.aom.R;
import com.braritro.aom.adapter.HospitalAdapter;
import com.braritro.aom.adapter.NoteAdapter;
import com.braritro.aom.adapter.StaffListAdapter;
import com.braritro.aom.models.Hospital;
import com.braritro.aom.models.Notes;
import com.braritro.aom.models.Staff;
import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;
import com.braritro.aom.utils.Const;
import com.braritro.aom.utils.ImageHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses the inherited activity field throughout. It overrides onTaskCompleted, which each
 * HttpRequester started here calls back with its service code.
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

	private TextView tvAmbName, tvAmbNo, tvAmbType, tvReferenceID, tvPatientName,
			tvPatientSick, tvPatientAge, tvDoctorNote, tvStatus, tvAmbSpeed,
			tvHospitalA, tvHospitalB, tvFastTrack, tvDepartureTime,
			tvArrivalTime;
	private SeekBar pBarAmb;
	private CircleImageView ivSeverity;
	StaffListAdapter staffListAdapter;
	/**
	 * Limits the one-time part of setData. Names, patient fields and equipment icons are written
	 * only on the first call that has a request, and the "No request found" toast shows at most
	 * once.
	 */
	private boolean isFirstCall = true;
	private Button btnChangeStatus, btnBackStatus, btnCancelStatus,btnScanCode;
	/**
	 * When true, updateStatus adds the selected hospital's id, coordinates and address. Only the
	 * hospital dialog's Done button sets it true; every other status button sets it false just
	 * before calling updateStatus.
	 */
	public boolean sendActionParam = false;
	private MapFragment fragment;
	/**
	 * Text for the A and B endpoint labels. These keep their last values between calls, so a
	 * branch in setData that assigns neither one shows the previous text again.
	 */
	private String to ="", from = "";
	/**
	 * Set by a tap in the hospital list and never cleared in this class, so a hospital picked when
	 * the dialog was shown earlier is still held.
	 */
	public Hospital selectedHospital;

	private LinearLayout llStaffIcon, llDetailView, llNoteListView,
			llAddNoteView, llEquipmentIcon, llEquipment, llStaff;
	private TextView tvBack, tvNoteCancel, tvNoteSave;
	private ListView lvNote;
	private ImageView ivOpenNote, ivAddNote;

	private EditText etNote;
	private NoteAdapter noteAdapter;
	private ArrayList<Notes> notesArrayList;
	private Dialog addNoteDialog, noteDetailDialog;
	private ImageHelper imageHelper;
	/**
	 * Shared by the photo steps: set when the camera is launched, maybe replaced by the
	 * Exif-corrected Uri, then replaced by the crop output in handleCrop.
	 */
	private Uri picUri;
	/**
	 * Local path of the cropped image, sent as the picture parameter by addNote(true).
	 */
	private String filePathImage;
	/**
	 * The timer and its task are non-null only while the note list is being polled; stopNoteTimer
	 * sets both back to null.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Straight-line difference between the current and destination coordinates, in raw degree
	 * units. setData computes it and calculateArrivalTime reads it, so arrival time must be worked
	 * out after it is set.
	 */
	private double dist;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Creates the image files and resolves file paths for the camera and crop steps.
		imageHelper = new ImageHelper(activity);
		tvAmbName = (TextView) view.findViewById(R.id.tvAmbName);
		tvAmbNo = (TextView) view.findViewById(R.id.tvAmbNo);
		pBarAmb = (SeekBar) view.findViewById(R.id.pBarAmb);
		tvReferenceID = (TextView) view.findViewById(R.id.tvReferenceID);
		tvAmbType = (TextView) view.findViewById(R.id.tvAmbType);
		tvAmbSpeed = (TextView) view.findViewById(R.id.tvAmbSpeed);
		tvDepartureTime = (TextView) view.findViewById(R.id.tvDepartureTime);
		tvArrivalTime = (TextView) view.findViewById(R.id.tvArrivalTime);
		tvPatientName = (TextView) view.findViewById(R.id.tvPatientName);
		tvPatientSick = (TextView) view.findViewById(R.id.tvPatientSick);
		tvPatientAge = (TextView) view.findViewById(R.id.tvPatientAge);
		tvDoctorNote = (TextView) view.findViewById(R.id.tvDoctorNote);
		tvStatus = (TextView) view.findViewById(R.id.tvStatus);
		ivSeverity = (CircleImageView) view.findViewById(R.id.ivSeverity);
		tvHospitalA = (TextView) view.findViewById(R.id.tvHospitalA);
		tvHospitalB = (TextView) view.findViewById(R.id.tvHospitalB);
		tvFastTrack = (TextView) view.findViewById(R.id.tvFastTrack);

		view.findViewById(R.id.ivCall).setOnClickListener(this);

		btnChangeStatus = (Button) view.findViewById(R.id.btnChangeStatus);
		btnBackStatus = (Button) view.findViewById(R.id.btnBackStatus);
		btnCancelStatus = (Button) view.findViewById(R.id.btnCancelStatus);
		btnScanCode = (Button) view.findViewById(R.id.btnScanCode);
		btnScanCode.setOnClickListener(this);

		btnChangeStatus.setOnClickListener(this);
		btnCancelStatus.setOnClickListener(this);
		btnBackStatus.setOnClickListener(this);

		// Note views
		llDetailView = (LinearLayout) view.findViewById(R.id.llDetailView);
		llNoteListView = (LinearLayout) view.findViewById(R.id.llNoteListView);
		llAddNoteView = (LinearLayout) view.findViewById(R.id.llAddNoteView);

		lvNote = (ListView) view.findViewById(R.id.lvNote);

		etNote = (EditText) view.findViewById(R.id.etNote);

		ivOpenNote = (ImageView) view.findViewById(R.id.ivOpenNote);
		ivAddNote = (ImageView) view.findViewById(R.id.ivAddNote);

		tvNoteCancel = (TextView) view.findViewById(R.id.tvNoteCancel);
		tvBack = (TextView) view.findViewById(R.id.tvBack);
		tvNoteSave = (TextView) view.findViewById(R.id.tvNoteSave);

		ivOpenNote.setOnClickListener(this);
		ivAddNote.setOnClickListener(this);
		tvNoteCancel.setOnClickListener(this);
		tvNoteSave.setOnClickListener(this);
		tvBack.setOnClickListener(this);

		// Equipment list view
		llEquipment = (LinearLayout) view.findViewById(R.id.llEquipment);
		llEquipmentIcon = (LinearLayout) view
				.findViewById(R.id.llEquipmentIcon);

		// Staff Data view
		llStaff = (LinearLayout) view.findViewById(R.id.llStaff);

		llStaffIcon = (LinearLayout) view.findViewById(R.id.llStaffIcon);

		// Progress bar is display only, swallow touches
		pBarAmb.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only setData moves the bar, by setting progress from the distance ratio.
				return true;
			}
		});
		pBarAmb.setThumb(new ColorDrawable(ContextCompat.getColor(activity, R.color.color_green_button)));

		// The adapter and the GET_NOTE handler share this one list. Replies clear and refill it in
		// place, then notify the adapter; giving the field a new list would cut the adapter off
		// from it.
		notesArrayList = new ArrayList<>();
		noteAdapter = new NoteAdapter(activity, notesArrayList);
		lvNote.setAdapter(noteAdapter);

		lvNote.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the same list the adapter shows.
				showNoteDetailDialog(notesArrayList.get(position));
			}
		});
		// Starts on the detail panel with both note panels hidden. The progress dialog shown next
		// is removed at the end of setData.
		updateUIforDocument(0);
		AndyUtils.showCustomProgressDialog(activity, false);
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Stops the polling so the timer thread does not keep calling getNote after the fragment
		// is destroyed.
		stopNoteTimer();
		super.onDestroy();
	}


	/**
	 * Here we are setting data of selected Ambulance to all fields
	 */
	public void setData() {
		// When ambulanceDetail is null only the one-time toast branch runs. The progress dialog is
		// removed in both cases.
		if (activity.ambulanceDetail != null) {
			// The three status buttons are enabled only when getAomComplete returns 0; any other
			// value disables them.
			updateButtonUI(activity.ambulanceDetail.getAomComplete() == 0);
			// Set Data
			View layout = null;
			LayoutInflater inflater;
			ImageView staffIconView;
			TextView staffNameView = null;
			if (isFirstCall) {
				tvAmbName.setText(activity.ambulanceDetail.getName());
				tvAmbNo.setText(activity.ambulanceDetail.getAmbulanceNo());
				tvAmbType.setText(activity.ambulanceDetail.getType());
					tvReferenceID.setText(""
							+ activity.ambulanceDetail.getRequestIdFormated());

				// Optional fields are made visible only when non-empty. Disease and doctor note
				// instead fall back to "N/A" and are always made visible.
				if (!TextUtils.isEmpty(activity.ambulanceDetail.getFastTrack())) {
					tvFastTrack.setText(activity.ambulanceDetail
							.getFastTrack());
					tvFastTrack.setVisibility(View.VISIBLE);
				}

				// Set request detail
				// doctor note and other disease details
				if (!TextUtils.isEmpty(activity.ambulanceDetail.getPatientAge())) {
					tvPatientAge.setText(activity.ambulanceDetail
							.getPatientAge());
					tvPatientAge.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(activity.ambulanceDetail.getPatientName())) {
					tvPatientName.setText(activity.ambulanceDetail
							.getPatientName());
					tvPatientName.setVisibility(View.VISIBLE);
				}

				if (!TextUtils.isEmpty(activity.ambulanceDetail.getDiseaseName())) {
					tvPatientSick.setText(activity.ambulanceDetail
							.getDiseaseName());
				} else {
					tvPatientSick.setText("N/A");
				}
				tvPatientSick.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(activity.ambulanceDetail.getRequestNote())) {
					tvDoctorNote.setText(activity.ambulanceDetail
							.getRequestNote());
					tvDoctorNote.setVisibility(View.VISIBLE);
				} else {
					tvDoctorNote.setText("N/A");
					tvDoctorNote.setVisibility(View.VISIBLE);
				}


				// Icons are appended only on the first call because llEquipmentIcon is never
				// cleared, so running this again would duplicate them. AQuery loads each icon from
				// its URL in the background.
				if (activity.ambulanceDetail.getEquipmentList().size() > 0) {
					llEquipment.setVisibility(View.VISIBLE);
					for (int i = 0; i < activity.ambulanceDetail.getEquipmentList()
							.size(); i++) {
						layout = LayoutInflater.from(activity)
								.inflate(R.layout.layout_icon_inflater, null);
						ImageView ivIcon = (ImageView) layout
								.findViewById(R.id.ivIcon);

						AQuery aq = new AQuery(activity);
						aq.id(ivIcon)
								.image(activity.ambulanceDetail
										.getEquipmentList().get(i)
										.getEquipmentIcon());
						// The ImageView is detached from its inflated wrapper before being added,
						// since a view can have only one parent and addView throws otherwise.
						if (ivIcon.getParent() != null) {
							((ViewGroup) ivIcon.getParent())
									.removeView(ivIcon);
						}
						llEquipmentIcon.addView(ivIcon);
					}
				} else {
					llEquipment.setVisibility(View.GONE);
				}
				isFirstCall = false;
			}
			// Only levels 1 to 5 recolor the severity circle; any other value keeps the color set
			// earlier. The view's background must be a GradientDrawable or the cast throws.
			switch (activity.ambulanceDetail.getSeverityLevel()) {
			case 1:
				GradientDrawable gradientDrawable = (GradientDrawable) ivSeverity
						.getBackground();
				gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.color_severity_level_1));
				break;
			case 2:
				gradientDrawable = (GradientDrawable) ivSeverity
						.getBackground();
				gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.color_severity_level_2));
				break;
			case 3:
				gradientDrawable = (GradientDrawable) ivSeverity
						.getBackground();
				gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.color_severity_level_3));
				break;
			case 4:
				gradientDrawable = (GradientDrawable) ivSeverity
						.getBackground();
				gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.color_severity_level_4));
				break;
			case 5:
				gradientDrawable = (GradientDrawable) ivSeverity
						.getBackground();
				gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.color_severity_level_5));
				break;
			}


			// contains("REF") matches any type that includes REF, while EMS must match exactly.
			// Here from is staff entry 0 and to is staff entry 1, each set only when that entry
			// exists.
			if (activity.ambulanceDetail.getType().contains("REF")) {

				if (activity.ambulanceDetail.getStaffList().size() > 1) {
					to = activity.ambulanceDetail.getStaffList().get(1)
							.getName();
				}

				if (activity.ambulanceDetail.getStaffList().size() > 0) {
					from = activity.ambulanceDetail.getStaffList().get(0)
							.getName();
				}

			} else if (activity.ambulanceDetail.getType().equals("EMS")) {

				// For EMS the pair depends on stateNum. Below 4 it runs from staff 0 to the
				// destination; at 4 or 5 from the destination to staff 1; at 6 and above from
				// staff 0 to staff 1. Example: stateNum 5 gives A = destination, B = the second
				// staff name.
				if (activity.ambulanceDetail.getStateNum() < 4) {
					if (activity.ambulanceDetail.getStaffList().size() > 0) {
						from = activity.ambulanceDetail.getStaffList().get(0)
								.getName();
					}

					to = activity.ambulanceDetail.getDestination();
				} else if (activity.ambulanceDetail.getStateNum() >= 4
						&& activity.ambulanceDetail.getStateNum() < 6) {
					from = activity.ambulanceDetail.getDestination();

					if (activity.ambulanceDetail.getStaffList().size() > 1) {
						to = activity.ambulanceDetail.getStaffList().get(1)
								.getName();
					}
				} else if (activity.ambulanceDetail.getStateNum() >= 6) {

					if (activity.ambulanceDetail.getStaffList().size() > 0) {
						from = activity.ambulanceDetail.getStaffList().get(0)
								.getName();
					}
					if (activity.ambulanceDetail.getStaffList().size() > 1) {
						to = activity.ambulanceDetail.getStaffList().get(1)
								.getName();
					}
				}

			} else if (Const.IS_MOBILE) {
				// Any other type on a mobile build hides the A/B labels, although the next block
				// still writes their text.
				tvHospitalA.setVisibility(View.GONE);
				tvHospitalB.setVisibility(View.GONE);
			}


			// On mobile the labels are in this layout. Otherwise they belong to the MapFragment
			// found under the tag "fragment_map", and nothing is written if that fragment is not
			// found.
			if (Const.IS_MOBILE) {
				tvHospitalA.setText("A " + from);
				tvHospitalB.setText("B " + to);
			} else {
				if (!Const.IS_MOBILE){
					fragment = ((MapFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_map"));
					AppLog.Log("onCreate", "--->>> fragment***** "+fragment);
				}
				if (fragment != null) {
					fragment.tvHospitalA.setText("A " + from);
					fragment.tvHospitalB.setText("B " + to);
					fragment.tvHospitalA.setVisibility(View.VISIBLE);
					fragment.tvHospitalB.setVisibility(View.VISIBLE);
				}
			}

			// Staff rows are rebuilt on every call, so the old rows are removed first to avoid
			// duplicates.
			if (llStaffIcon.getChildCount() > 0) {
				AppLog.Log("setData", "if called");
				AppLog.Log("setData", "Child count -->> " + llStaffIcon.getChildCount());
				llStaffIcon.removeAllViews();
			}

			// Each role gets at most one row. The first member inflates adapter_staff with the
			// role icon and sets its name; later members are appended after a comma. Example:
			// doctors named A and B show "A,B".
			if (activity.ambulanceDetail.getDoctorList() != null
					&& activity.ambulanceDetail.getDoctorList().size() > 0) {
				// Doctor names in one row
				inflater = LayoutInflater.from(activity);
				layout = null;
				boolean isFirst = true;
				for (int i = 0; i < activity.ambulanceDetail.getDoctorList()
						.size(); i++) {
					Staff staff = activity.ambulanceDetail.getDoctorList()
							.get(i);
					if (isFirst) {
						layout = inflater.inflate(
								R.layout.adapter_staff, null, false);
						staffIconView = (ImageView) layout
								.findViewById(R.id.ivStaffIcon);
						staffNameView = (TextView) layout
								.findViewById(R.id.tvStaffName);
						staffIconView.setImageResource(R.mipmap.doctor);
						staffNameView.setText(staff.getName());
						isFirst = false;
					} else {
						staffNameView.append("," + staff.getName());
					}
				}

				// layout is non-null here because the list had at least one entry, so the first
				// branch inflated it.
				if (layout.getParent() != null) {
					((ViewGroup) layout.getParent()).removeView(layout);
				}
				llStaffIcon.addView(layout);
			}

			// Same one-row pattern as the doctors, with the driver icon.
			if (activity.ambulanceDetail.getDriverList() != null
					&& activity.ambulanceDetail.getDriverList().size() > 0) {

				AppLog.Log("setData", "DriverList-->>> if called");

				// Driver names in one row
				inflater = LayoutInflater.from(activity);
				layout = null;
				boolean isFirst = true;
				for (int i = 0; i < activity.ambulanceDetail.getDriverList()
						.size(); i++) {
					Staff staff = activity.ambulanceDetail.getDriverList()
							.get(i);
					if (isFirst) {
						layout = inflater.inflate(
								R.layout.adapter_staff, null, false);
						staffIconView = (ImageView) layout
								.findViewById(R.id.ivStaffIcon);
						staffNameView = (TextView) layout
								.findViewById(R.id.tvStaffName);
						staffIconView.setImageResource(R.mipmap.driver);
						staffNameView.setText(staff.getName());
						isFirst = false;
					} else {
						staffNameView.append("," + staff.getName());
					}
				}

				if (layout.getParent() != null) {
					((ViewGroup) layout.getParent()).removeView(layout);
				}
				llStaffIcon.addView(layout);
			}

			// Same one-row pattern, with the nurse icon.
			if (activity.ambulanceDetail.getNurseList() != null
					&& activity.ambulanceDetail.getNurseList().size() > 0) {
				// Nurse names in one row
				inflater = LayoutInflater.from(activity);
				layout = null;
				boolean isFirst = true;
				for (int i = 0; i < activity.ambulanceDetail.getNurseList()
						.size(); i++) {
					Staff staff = activity.ambulanceDetail.getNurseList()
							.get(i);
					if (isFirst) {
						layout = inflater.inflate(
								R.layout.adapter_staff, null, false);
						staffIconView = (ImageView) layout
								.findViewById(R.id.ivStaffIcon);
						staffNameView = (TextView) layout
								.findViewById(R.id.tvStaffName);
						staffIconView.setImageResource(R.mipmap.nurse);
						staffNameView.setText(staff.getName());
						isFirst = false;
					} else {
						staffNameView.append("," + staff.getName());
					}
				}

				if (layout.getParent() != null) {
					((ViewGroup) layout.getParent()).removeView(layout);
				}
				llStaffIcon.addView(layout);
			}

			// Same one-row pattern, with the emr icon.
			if (activity.ambulanceDetail.getEmsList() != null
					&& activity.ambulanceDetail.getEmsList().size() > 0) {
				// EMS names in one row
				inflater = LayoutInflater.from(activity);
				layout = null;
				boolean isFirst = true;
				for (int i = 0; i < activity.ambulanceDetail.getEmsList().size(); i++) {
					Staff staff = activity.ambulanceDetail.getEmsList().get(i);
					if (isFirst) {
						layout = inflater.inflate(
								R.layout.adapter_staff, null, false);
						staffIconView = (ImageView) layout
								.findViewById(R.id.ivStaffIcon);
						staffNameView = (TextView) layout
								.findViewById(R.id.tvStaffName);
						staffIconView.setImageResource(R.mipmap.emr);
						staffNameView.setText(staff.getName());
						isFirst = false;
					} else {
						staffNameView.append("," + staff.getName());
					}
				}

				if (layout.getParent() != null) {
					((ViewGroup) layout.getParent()).removeView(layout);
				}
				llStaffIcon.addView(layout);
			}

			// Same one-row pattern, with the ref_patient icon.
			if (activity.ambulanceDetail.getErList() != null
					&& activity.ambulanceDetail.getErList().size() > 0) {
				// ER names in one row
				inflater = LayoutInflater.from(activity);
				layout = null;
				boolean isFirst = true;
				for (int i = 0; i < activity.ambulanceDetail.getErList().size(); i++) {
					Staff staff = activity.ambulanceDetail.getErList().get(i);
					if (isFirst) {
						layout = inflater.inflate(
								R.layout.adapter_staff, null, false);
						staffIconView = (ImageView) layout
								.findViewById(R.id.ivStaffIcon);
						staffNameView = (TextView) layout
								.findViewById(R.id.tvStaffName);
						staffIconView.setImageResource(R.mipmap.ref_patient);
						staffNameView.setText(staff.getName());
						isFirst = false;
					} else {
						staffNameView.append("," + staff.getName());
					}
				}

				if (layout.getParent() != null) {
					((ViewGroup) layout.getParent()).removeView(layout);
				}
				llStaffIcon.addView(layout);
			}

			// The staff section is made visible once any role row exists; it is not hidden again
			// here when there are none.
			if (llStaffIcon.getChildCount() > 0) {
				llStaff.setVisibility(View.VISIBLE);
			}

			// Location.distanceTo returns metres. This first pair measures the route from source
			// to destination.
			Location loc1 = new Location("");
			Location loc2 = new Location("");

			loc1.setLatitude(activity.ambulanceDetail.getSrcLat());

			loc1.setLongitude(activity.ambulanceDetail.getSrcLng());
			loc2.setLatitude(activity.ambulanceDetail.getDestLat());

			loc2.setLongitude(activity.ambulanceDetail.getDestLng());

			double routeDistance = loc1.distanceTo(loc2);

			// New objects are used for the second measurement, from the source straight to the
			// current point, which is not the length of the path actually driven.
			loc1 = new Location("");
			loc2 = new Location("");

			loc1.setLatitude(activity.ambulanceDetail.getSrcLat());
			loc1.setLongitude(activity.ambulanceDetail.getSrcLng());

			loc2.setLatitude(activity.ambulanceDetail.getCurrentLat());
			loc2.setLongitude(activity.ambulanceDetail.getCurrentLng());

			double travelledDistance = loc1.distanceTo(loc2);

			// Example: a 10000 m route with 2500 m travelled gives 25, and floor gives 25. Values
			// above 100 occur when the current point is farther from the source than the
			// destination is; setProgress clamps them to the bar's maximum.
			double per = ((travelledDistance * 100) / routeDistance);

			pBarAmb.setProgress((int) Math.floor(per));

			// The button label is the next state's name. The status line shows the current state
			// with the changer post in parentheses.
			btnChangeStatus.setText(activity.ambulanceDetail.getNextState());
			tvStatus.setText(activity.ambulanceDetail.getState() + " ("
					+ activity.ambulanceDetail.getChangerPost() + ")");

			// Latitude and longitude differences are combined without unit conversion. Example:
			// differences of 0.006 and 0.008 give 0.01.
			dist = Math.sqrt(Math.pow((activity.ambulanceDetail.getCurrentLat() - activity.ambulanceDetail.getDestLat()), 2)
					+ Math.pow((activity.ambulanceDetail.getCurrentLng() - activity.ambulanceDetail.getDestLng()), 2));

			// Remaining minutes and staff speed in km/h
			// A standing ambulance has no minutes left to show
			String speed = (activity.ambulanceDetail.getSpeed() == 0 ? "N/A" : String
					.format(Locale.ENGLISH,
							"%.2f",
							(dist * 100 / (activity.ambulanceDetail.getSpeed() * 60.0 / 1000.0))))
					+ " Min "
					+ String.format(Locale.ENGLISH, "%.2f",
					(activity.ambulanceDetail.getSpeed() * 60.0 * 60.0 / 1000.0))
					+ " km/h ";

			// Example: dist 0.01 and speed 10 give 0.01*100 = 1 divided by 10*60/1000 = 0.6, so
			// "1.67 Min 36.00 km/h ". Speed 0 gives "N/A Min 0.00 km/h ".
			tvAmbSpeed.setText(speed);

			// Speed times 3.6 is compared in km/h. Above 80 and below 120 is orange, 120 or more
			// is red, and anything else is green, including exactly 80. Example: speed 25 gives
			// 90, so orange.
			if (((activity.ambulanceDetail.getSpeed() * 60.0 * 60.0 / 1000.0) >80) && ((activity.ambulanceDetail.getSpeed() * 60.0 * 60.0 / 1000.0) < 120)){
				tvAmbSpeed.setTextColor(ContextCompat.getColor(activity, R.color.color_orange));
			} else
			if ((activity.ambulanceDetail.getSpeed() * 60.0 * 60.0 / 1000.0) >= 120){
				tvAmbSpeed.setTextColor(ContextCompat.getColor(activity, R.color.color_red));
			}else {
				tvAmbSpeed.setTextColor(ContextCompat.getColor(activity, R.color.color_green));
			}

			tvDepartureTime.setText(activity.ambulanceDetail.getDepartureTime());
			// Depends on dist having been set a few lines above.
			tvArrivalTime.setText(calculateArrivalTime());

		} else if (isFirstCall) {
			// isFirstCall is cleared so later calls without a request stay silent.
			AndyUtils.showToast("No request found", activity);
			isFirstCall = false;
		}
		// Runs on both branches, closing the progress dialog whether or not a request was present.
		AndyUtils.removeCustomProgressDialog();
	}

	/**
	 * Add note dialog
	 */
	private void showAddNoteDialog() {
		// A second tap while the dialog is open is ignored, so at most one add-note dialog is
		// showing.
		if (addNoteDialog != null && addNoteDialog.isShowing()) {
			return;
		}

		addNoteDialog = new Dialog(activity, R.style.MyDialog);
		addNoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addNoteDialog.setContentView(R.layout.dialog_add_note);
		addNoteDialog.setCancelable(true);

		WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
		lp1.copyFrom(addNoteDialog.getWindow().getAttributes());
		// Sizes the dialog window to its content.
		lp1.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
		addNoteDialog.getWindow().setAttributes(lp1);

		addNoteDialog.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addNoteDialog.dismiss();
			}
		});

		addNoteDialog.findViewById(R.id.ivAddNoteDetail).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Text path: shows the add-note panel (state 2). The text itself is sent
						// later by the tvNoteSave button.
						addNoteDialog.dismiss();
						updateUIforDocument(2);
					}
				});

		addNoteDialog.findViewById(R.id.ivAddNoteImage).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Image path: camera, then crop, then addNote(true).
						addNoteDialog.dismiss();
						takePhotoFromCamera();
					}
				});

		addNoteDialog.show();
	}

	private void showNoteDetailDialog(Notes note) {
		// A new dialog is built on each tap, showing the tapped note.
		noteDetailDialog = new Dialog(activity, R.style.MyDialog);
		noteDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noteDetailDialog.setContentView(R.layout.dialog_note_detail);
		noteDetailDialog.setCancelable(true);

		WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
		lp1.copyFrom(noteDetailDialog.getWindow().getAttributes());
		lp1.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
		noteDetailDialog.getWindow().setAttributes(lp1);

		ImageView ivImage = (ImageView) noteDetailDialog.findViewById(R.id.ivImage);
		TextView tvNote = (TextView) noteDetailDialog.findViewById(R.id.ivNote);
		noteDetailDialog.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDetailDialog.dismiss();
			}
		});

		// An image note loads the getImages URL through AQuery. A text note is shown with "" +
		// note, so a null note prints "null".
		if (note.isImage) {
			ivImage.setVisibility(View.VISIBLE);
			AQuery aq = new AQuery(activity);
			aq.id(ivImage).image(note.getImages());
		} else {
			tvNote.setVisibility(View.VISIBLE);
			tvNote.setText(""+note.getNote());
		}

		noteDetailDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A TAKE_PHOTO result is used only with RESULT_OK. A crop result is passed on only when
		// data is non-null, and handleCrop itself sorts success from error.
		switch (requestCode) {
		case Const.TAKE_PHOTO:
			if (resultCode != Activity.RESULT_OK)
				return;
			onCaptureImageResult();
			break;
		case Crop.REQUEST_CROP:

			if (data != null) {
				handleCrop(resultCode, data);
			}

		}
	}

	public void takePhotoFromCamera() {
		// Devices without a camera get a toast and nothing more.
		if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// If any of the three permissions is missing, all three are requested and no camera is
			// launched on this call. The request goes through the activity and this fragment has
			// no PERMISSION_CAMERA case, so the camera opens only on a later call once all three
			// are granted.
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA}, Const.PERMISSION_CAMERA);
			} else {
				// Records this fragment's tag and id on the host activity before the activity
				// launches the camera for a result.
				activity.fragmentTag = "fragment_home";
				activity.fragmentID = 0;

				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes to EXTRA_OUTPUT, so picUri points at this new file for
				// onCaptureImageResult to pick up.
				File file = imageHelper.createImageFile();

				// Below API 24 a file Uri is passed directly. From API 24 a file Uri exposed to
				// another app throws FileUriExposedException, so a FileProvider content Uri is
				// used instead, with the package name as authority and read/write grants added.
				if (Build.VERSION.SDK_INT < 24) {
					picUri = Uri.fromFile(file);

				} else {
					picUri = FileProvider.getUriForFile(activity, activity.getPackageName(),
							file);
					it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}

				it.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
				// Started from the activity, so the result reaches the activity's onActivityResult
				// first.
				activity.startActivityForResult(it, Const.TAKE_PHOTO);
			}
		} else {
			AndyUtils.showToast(activity.getString(R.string.msg_camera_not_support), activity);
		}
	}

	private void onCaptureImageResult() {

		/** Check Exif rotation, then crop */

		if (picUri != null) {

			// Exif rotation is corrected only for the file Uris used below API 24; content Uris
			// are cropped as they are.
			if (Build.VERSION.SDK_INT < 24) {
				picUri = imageHelper.checkExifRotation(picUri);
			}
			beginCrop(picUri);
		} else {

			// A null picUri means no photo was recorded, so the user gets a failure toast instead
			// of a crop.
			Toast.makeText(activity,
					activity.getString(R.string.text_image_select_fail),
					Toast.LENGTH_LONG).show();

		}

	}

	public void beginCrop(Uri source) {


		activity.fragmentTag = "fragment_home";
		activity.fragmentID = 0;

        // The crop writes to another new file; asSquare forces a 1:1 crop, and the result again
        // goes to the activity.
        Uri destination = Uri.fromFile(imageHelper.createImageFile());
		Crop.of(source, destination).asSquare().start(activity);
	}

	/**
	 * After crop Handle result
	 * @param resultCode
	 * @param result
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// picUri now points at the cropped file, and its real path is resolved for upload.
			picUri = Crop.getOutput(result);
			AppLog.Log("PIC", picUri.getPath());
			filePathImage = imageHelper.getRealPathFromURI(picUri, activity);
			// The note text is cleared so the image note is sent with an empty note field.
			etNote.setText("");
			addNote(true);
		} else if (resultCode == Crop.RESULT_ERROR) {
			// A crop error shows its message; a cancelled crop matches neither branch and does
			// nothing.
			AndyUtils.showToast(Crop.getError(result).getMessage(), activity);
		}
	}

	private void showHospitalListDialog() {
		// Full screen and not cancelable, so Cancel and Done are the only ways out.
		final Dialog hospitalDialog = new Dialog(activity, R.style.MyDialog);
		hospitalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hospitalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor
				(activity, R.color.color_grey_transparent)));
		hospitalDialog.setContentView(R.layout.dialog_hospital_list);
		hospitalDialog.setCancelable(false);

		WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
		lp1.copyFrom(hospitalDialog.getWindow().getAttributes());
		lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp1.height = WindowManager.LayoutParams.MATCH_PARENT;
		hospitalDialog.getWindow().setAttributes(lp1);

		final ArrayList<Hospital> hospitalList = activity.ambulanceDetail
				.getHospitalList();

		ListView lvHospital = (ListView) hospitalDialog.findViewById(R.id.lvHospital);

		final HospitalAdapter adapter = new HospitalAdapter(activity, hospitalList);

		lvHospital.setAdapter(adapter);

		lvHospital.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single selection: every flag is cleared and then the tapped one is set. to
				// changes right away, even if Done is never pressed.
				to = hospitalList.get(position).getName();
				selectedHospital = hospitalList.get(position);
				for (int i = 0, size = hospitalList.size(); i < size; i++) {
					hospitalList.get(i).setSelected(false);
				}
				hospitalList.get(position).setSelected(true);
				adapter.notifyDataSetChanged();
			}
		});

		/**
		 * For Cancel Hospital Selection
		 */
		hospitalDialog.findViewById(R.id.tvCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hospitalDialog.dismiss();
					}
				});
		/**
		 * For Done selection
		 */
		hospitalDialog.findViewById(R.id.tvDone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Done needs a picked hospital; until then the list stays open
						if (selectedHospital == null) {
							return;
						}
						hospitalDialog.dismiss();
						// Makes updateStatus include the chosen hospital's fields.
						sendActionParam = true;
						updateStatus("");
					}
				});
		hospitalDialog.show();
	}

	private String calculateArrivalTime() {
		// Returns "N/A" for zero speed, matching the speed label, so no zero divisor is used.
		if (activity.ambulanceDetail.getSpeed() == 0) {
			return "N/A";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		// The minutes are truncated to an int before being added to the current time. Example:
		// 1.67 minutes adds 1, then the time is formatted as HH:mm:ss in the default locale.
		c.add(Calendar.MINUTE, (int) (dist * 100 / (activity.ambulanceDetail.getSpeed() * 60.0 / 1000.0)));
		return sdf.format(c.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivCall:
				// The call icon does nothing unless a request with at least one staff entry is
				// loaded.
				if (activity.ambulanceDetail != null
						&& activity.ambulanceDetail.getStaffList().size() > 0) {
					showStaffListDialog();
				}
				break;
			case R.id.btnChangeStatus:
				if (activity.ambulanceDetail!= null) {
					// The order of checks decides the action. EMS with changeHospital 1 opens the
					// hospital list first. Completion follows for EMS at stateId 7 or other types
					// at stateId 5, and anything else advances. Example: a non-EMS request at
					// stateId 7 advances.
					if (activity.ambulanceDetail.getChangeHospital() == 1
							&& activity.ambulanceDetail.getType().equalsIgnoreCase("EMS")) {
						showHospitalListDialog();
					} else if (activity.ambulanceDetail.getType().equalsIgnoreCase("EMS")
							&& activity.ambulanceDetail.getStateId() == 7) {
						completeStatus();
					} else if (!activity.ambulanceDetail.getType().equalsIgnoreCase("EMS")
							&& activity.ambulanceDetail.getStateId() == 5) {
						completeStatus();
					} else {
						sendActionParam = false;
						updateStatus("");
					}
				}
				break;
			case R.id.btnBackStatus:
				if (activity.ambulanceDetail!= null) {
					sendActionParam = false;
					// Sends back=1 in place of a plain advance.
					updateStatus("back");
				}
				break;
			case R.id.btnCancelStatus:
				if (activity.ambulanceDetail!= null) {
					sendActionParam = false;
					// Sets the activity's isFirstCall back to true before requesting the cancel,
					// which sends cancel=1.
					activity.isFirstCall = true;
					updateStatus("cancel");
				}
				break;
			case R.id.btnScanCode:
				activity.scanQRCode();
				break;
			case R.id.ivOpenNote:
				// Opening the list starts polling, which shows the progress dialog and fetches at
				// once.
				updateUIforDocument(1);
				startNoteTimer();
				break;
			case R.id.tvBack:
				stopNoteTimer();
				updateUIforDocument(0);
				break;
			case R.id.ivAddNote:
				showAddNoteDialog();
				break;
			case R.id.tvNoteSave:
				// Blank or whitespace-only text is rejected without a request; addNote sends the
				// trimmed text.
				if (TextUtils.isEmpty(etNote.getText().toString().trim())) {
					Toast.makeText(activity,
							activity.getString(R.string.text_error_empty_note),
							Toast.LENGTH_SHORT).show();
					return;
				}
				addNote(false);
				break;
			case R.id.tvNoteCancel:
				// Cancel clears the text and returns to the note list, not to the detail panel.
				etNote.setText("");
				updateUIforDocument(1);
				break;
		}
	}

	/**
	 * The chosen staff entry, kept in a field so makeACall can run again from
	 * onRequestPermissionsResult once CALL_PHONE is granted.
	 */
	private Staff staff;

	/**
	 * Staff list dialog
	 */
	private void showStaffListDialog() {
		final Dialog staffDialog = new Dialog(activity);
		staffDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		staffDialog.setContentView(R.layout.dialog_staff_list);
		ListView lvList = (ListView) staffDialog.findViewById(R.id.lvStaffList);

		// type is 0 for EMS, compared ignoring case, and 1 for every other type.
		int type = activity.ambulanceDetail.getType().equalsIgnoreCase("EMS") ? 0
				: 1;
		if (type == 1) {
			ArrayList<Staff> list = new ArrayList<Staff>();
			// Other types list all five role lists in the order doctor, driver, nurse, EMS, ER.
			list.addAll(activity.ambulanceDetail.getDoctorList());
			list.addAll(activity.ambulanceDetail.getDriverList());
			list.addAll(activity.ambulanceDetail.getNurseList());
			list.addAll(activity.ambulanceDetail.getEmsList());
			list.addAll(activity.ambulanceDetail.getErList());

			staffListAdapter = new StaffListAdapter(activity, list, null);
		} else {
			// EMS shows only the first staff entry. onClick calls this dialog only when the staff
			// list is non-empty, so this branch always builds an adapter.
			if (activity.ambulanceDetail.getStaffList().size() > 0) {
				staffListAdapter = new StaffListAdapter(activity, null,
						activity.ambulanceDetail.getStaffList().get(0));
			}
		}
		lvList.setAdapter(staffListAdapter);
		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An entry without a VoIP number gets a toast instead of a call.
				staff = staffListAdapter.getItem(position);
				if (!TextUtils.isEmpty(staff.getVoipNumber())) {
					makeACall();
				} else {
					Toast.makeText(activity,
							activity.getString(R.string.text_number_not_found),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		staffDialog.show();
	}

	public void makeACall() {
		if (TextUtils.isEmpty(staff.getVoipNumber())) {
			return;
		}

		// From API 23 CALL_PHONE is a runtime permission. It is requested through the fragment's
		// own requestPermissions, so the result comes to this fragment's
		// onRequestPermissionsResult, which calls makeACall again.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission
					.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {


				requestPermissions(new String[]{Manifest.permission
						.CALL_PHONE}, Const.PERMISSION_CALL);
				return;
			}
		}

		// Even with permission granted, VoIP must be enabled in the stored preferences; otherwise
		// a dialog shows the VoIP service message.
		if (BaseActivity.pHelper.getIsVoip()) {
			Intent intent = new Intent(activity, AudioCallActivity.class);
			intent.putExtra("staff", staff);
			startActivity(intent);
		} else {
			AndyUtils.showVoIPDisableDialog(getString(R.string.msg_voip_service),
					activity);
		}
	}

	public void completeStatus() {
		// The progress dialog shown here is removed in the COMPLETE_STATUS branch of
		// onTaskCompleted. The request URL travels in the same map as the form fields, under
		// "url".
		AndyUtils.showCustomProgressDialog(activity, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", "https://dispatch.example/app/public/aom/aom_complete?");
		params.put("type", String.valueOf(BaseActivity.pHelper.getUserType()));
		params.put("id", String.valueOf(BaseActivity.pHelper.getUserId()));
		params.put("token", BaseActivity.pHelper.getSessionToken());
		params.put("request_id",
				String.valueOf(activity.ambulanceDetail.getRequestId()));
		params.put("app_version", BaseActivity.pHelper.getAppVersion());
		new HttpRequester(activity, params, Const.ServiceCode.COMPLETE_STATUS,
				false, this);
	}

	public void updateStatus(String extraKey) {
		// extraKey is "" for a plain advance, or "back" or "cancel" to send that key with value 1.
		// Callers must set sendActionParam first; when it is true, selectedHospital must be
		// non-null, which the Done check ensures.
		AndyUtils.showCustomProgressDialog(activity, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", "https://dispatch.example/app/public/aom/requestCompleted?");
		params.put("user_id", String.valueOf(BaseActivity.pHelper.getUserId()));
		params.put("type", String.valueOf(BaseActivity.pHelper.getUserType()));
		params.put("id", String.valueOf(BaseActivity.pHelper.getUserId()));
		params.put("token", BaseActivity.pHelper.getSessionToken());
		params.put("request_id",
				String.valueOf(activity.ambulanceDetail.getRequestId()));
		params.put("ambulance_id",
				String.valueOf(activity.ambulanceDetail.getAmbulanceId()));
		params.put("app_version", BaseActivity.pHelper.getAppVersion());
		if (sendActionParam) {
			params.put("action", String.valueOf(selectedHospital.getId()));
			params.put("d_latitude", String.valueOf(selectedHospital.getLat()));
			params.put("d_longitude", String.valueOf(selectedHospital.getLon()));
			params.put("destination", selectedHospital.getAddress());
		}

		if (!TextUtils.isEmpty(extraKey)) {
			params.put(extraKey, "1");
		}

		// HttpRequester reports back to onTaskCompleted with UPDATE_STATUS.
		new HttpRequester(activity, params, Const.ServiceCode.UPDATE_STATUS,
				false, this);
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		// Runs BaseFragment's handling before the cases below.
		super.onTaskCompleted(response, serviceCode);

		switch (serviceCode) {
		case Const.ServiceCode.UPDATE_STATUS:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("UPDATE_STATUS", "Response-->>>" + response);
			if (BaseActivity.pContent.isSuccess(response)) {
				// On success the activity fetches the request detail again; on failure the screen
				// stays as it was.
				activity.getAmbulanceDetail();
			}
			break;
		case Const.ServiceCode.COMPLETE_STATUS:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("COMPLETE_STATUS", "Response-->>>" + response);
			if (BaseActivity.pContent.isSuccess(response)) {
					// Success disables the three status buttons; failure enables them again.
					updateButtonUI(false);
					activity.getAmbulanceDetail();
			}else {
				updateButtonUI(true);
			}
			break;
		case Const.ServiceCode.ADD_NOTE:
			AppLog.Log("ADD_NOTE", "Response-->>>" + response);
			if (BaseActivity.pContent.isSuccess(response)) {
				// After a saved note the input is cleared, the list is shown and notes are
				// fetched. The progress dialog stays up until the GET_NOTE reply removes it.
				etNote.setText("");
				updateUIforDocument(1);
				getNote();
			} else {
				AndyUtils.removeCustomProgressDialog();
			}
			break;
		case Const.ServiceCode.GET_NOTE:
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("GET_NOTE", "Response-->>>" + response);
			if (BaseActivity.pContent.isSuccess(response)) {
				// Clears the list and sets Const.imageID and Const.documentID back to 1 before
				// parseNotes refills the list in place.
				notesArrayList.clear();
				Const.imageID = 1;
				Const.documentID = 1;
				BaseActivity.pContent.parseNotes(response, notesArrayList);
				noteAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * true enables all three status buttons and false disables them; the parameter is a Boolean,
	 * so null would throw on unboxing.
	 */
	public void updateButtonUI(Boolean isFinish) {
		btnChangeStatus.setEnabled(isFinish);
		btnBackStatus.setEnabled(isFinish);
		btnCancelStatus.setEnabled(isFinish);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case Const.PERMISSION_CALL: {
				// Only the first result is checked because only CALL_PHONE is requested from this
				// fragment. A denial does nothing.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						makeACall();
					}


				}
				break;
			}
		}
	}

	private void addNote(boolean hasImage) {
		// Without a loaded request nothing is sent and no dialog is shown.
		if (activity.ambulanceDetail != null) {
			AndyUtils.showCustomProgressDialog(activity, false);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", "https://dispatch.example/app/public/aom/add_note");
			params.put("user_id",
					String.valueOf(BaseActivity.pHelper.getUserId()));
			params.put("id", String.valueOf(BaseActivity.pHelper.getUserId()));
			params.put("type",
					String.valueOf(BaseActivity.pHelper.getUserType()));
			params.put("token", BaseActivity.pHelper.getSessionToken());
			params.put("app_version", BaseActivity.pHelper.getAppVersion());
			params.put("request_id", "" + activity.ambulanceDetail.getRequestId());
			params.put("note", "" + etNote.getText().toString().trim());
			// The picture parameter is sent only for image notes.
			if (hasImage) {
				params.put("picture", "" + filePathImage);
			}
			new HttpRequester(activity, params, Const.ServiceCode.ADD_NOTE, false, this);
		}
	}

	private void getNote() {
		// No progress dialog is shown here because this runs every five seconds; the GET_NOTE
		// reply removes whichever dialog is showing.
		if (activity.ambulanceDetail != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", "https://dispatch.example/app/public/aom/get_note");
			params.put("id", String.valueOf(BaseActivity.pHelper.getUserId()));
			params.put("type",
					String.valueOf(BaseActivity.pHelper.getUserType()));
			params.put("token", BaseActivity.pHelper.getSessionToken());
			params.put("request_id", "" + activity.ambulanceDetail.getRequestId());
			params.put("app_version", BaseActivity.pHelper.getAppVersion());
			new HttpRequester(activity, params, Const.ServiceCode.GET_NOTE,
					false, this);
		}
	}

	/**
	 * Update UI according to requirement 0 - HOME 1 - NOTE 2 - ADD_NOTE_TEXT 3 -
	 * ADD_NOTE_IMAGE
	 *
	 * @param updateUI
	 */

	private void updateUIforDocument(int updateUI) {
		// Values outside 0 to 3 change nothing.
		switch (updateUI) {
		case 0:
			llDetailView.setVisibility(View.VISIBLE);
			llNoteListView.setVisibility(View.GONE);
			llAddNoteView.setVisibility(View.GONE);
			break;
		case 1:
			llDetailView.setVisibility(View.GONE);
			llNoteListView.setVisibility(View.VISIBLE);
			llAddNoteView.setVisibility(View.GONE);
			break;
		case 2:
			llDetailView.setVisibility(View.GONE);
			llNoteListView.setVisibility(View.GONE);
			llAddNoteView.setVisibility(View.VISIBLE);
			break;
		// State 3 hides all three panels.
		case 3:
			llDetailView.setVisibility(View.GONE);
			llNoteListView.setVisibility(View.GONE);
			llAddNoteView.setVisibility(View.GONE);
			break;
		}
	}

	private void startNoteTimer() {
		AndyUtils.showCustomProgressDialog(activity, false);
		// Any running timer is stopped first, so opening the list again never leaves two timers
		// polling.
		stopNoteTimer();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				getNote();
			}
		};
		// The first fetch runs immediately, then every 5000 ms. TimerTask.run executes on the
		// Timer's own background thread, not the UI thread.
		timer.scheduleAtFixedRate(timerTask, 0, 5 * 1000);
	}

	private void stopNoteTimer() {
		// Calling this when nothing is running does nothing, so onDestroy and tvBack can both call
		// it.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
