/*
 * Turns JSON replies from the server into stored preferences, caller-supplied lists and
 * AmbulanceDetail models. isSuccess, isTokenValid and isUpdateApp check a reply before it is
 * parsed: they show toasts, remove the progress dialog, go back to the main activity or open the
 * update dialog, all through the BaseActivity passed to the constructor. The parse methods write
 * scalar values through the PreferenceHelper built for that activity, or append to lists the
 * caller owns, or build one AmbulanceDetail. Each parse method prints and swallows JSON errors, so
 * values stored or items appended before a failing key stay in place.
 */
package com.braritro.aom.parse;

import android.text.TextUtils;

import com.braritro.aom.BaseActivity;
import com.braritro.aom.R;
import com.braritro.aom.models.AmbulanceDetail;
import com.braritro.aom.models.Hospital;
import com.braritro.aom.models.MedicalEquipment;
import com.braritro.aom.models.Notes;
import com.braritro.aom.models.NotificationData;
import com.braritro.aom.models.Staff;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.Const;
import com.braritro.aom.utils.PreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseContent {

	/**
	 * Supplies strings, toasts, navigation and the update dialog; it is also the context for the
	 * PreferenceHelper below.
	 */
	private BaseActivity activity;
	/**
	 * Built once per ParseContent, and every put in the parse methods goes through it.
	 */
	private PreferenceHelper preferenceHelper;
	/**
	 * Key names used only by the three reply checks; IS_FORCE is tested for presence alone, never
	 * for its value.
	 */
	private final String IS_SUCCESS = "success";
	private final String ERROR = "error";
	private final String ERROR_CODE = "error_code";
	private final String IS_FORCE = "is_force";

	public ParseContent(BaseActivity activity) {
		this.activity = activity;
		preferenceHelper = new PreferenceHelper(activity);

	}

	/**
	 * This method is used to check whether response is valid or not. Shows
	 * an error toast if the response is empty or reports an error.
	 * 
	 * @param response
	 *            response of server
	 * @return success true
	 */
	public boolean isSuccess(String response) {
		// An empty or null reply counts as a failure, and the toast tells the user the call gave
		// nothing back.
		if (TextUtils.isEmpty(response)) {
			AndyUtils.removeCustomProgressDialog();
			AndyUtils.showToast(
					activity.getString(R.string.text_api_response_error),
					activity);
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			// On success the method returns at once and leaves the progress dialog up, so closing
			// it is the caller's job; every failing path below closes it.
			if (jsonObject.getBoolean(IS_SUCCESS)) {
				return true;
			} else {
				// A numeric error code takes precedence over an error text; if the reply has
				// neither, no toast is shown and the method still returns false.
				if (jsonObject.has(ERROR_CODE)) {
					AndyUtils.showErrorToast(jsonObject.getInt(ERROR_CODE),
							activity);
				} else if (jsonObject.has(ERROR)) {
					AndyUtils.showToast(jsonObject.getString(ERROR), activity);
				}
			}
		} catch (Exception e) {
			// A reply that is not JSON or has no boolean success key lands here and then falls
			// through to remove the dialog and return false.
			e.printStackTrace();
		}
		AndyUtils.removeCustomProgressDialog();
		return false;
	}

	/**
	 * This method is used to check whether the session token is valid
	 * 
	 * @param response
	 * @return TRUE or FALSE
	 */
	public boolean isTokenValid(String response) {

		// An empty reply is treated as invalid, with no navigation and no dialog.
		if (TextUtils.isEmpty(response)) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject.has(ERROR_CODE)) {

				// error code 1 means the session token is invalid
				if (jsonObject.getInt(ERROR_CODE) == Const.INVALID_TOKEN) {
					// Sends the user back to the main activity before returning, so the caller
					// should stop handling this reply.
					activity.gotoMainActivity();
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any other reply is valid unless it asks for a forced update; isUpdateApp parses the
		// reply again and may open the update dialog. A reply that is not JSON fails both parses
		// and so counts as valid here.
		return !isUpdateApp(response);
	}

	/**
	 * This method is used to check whether an app update is forced.
	 * 
	 * @param response
	 * @return TRUE or FALSE
	 */
	public boolean isUpdateApp(String response) {

		if (TextUtils.isEmpty(response)) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(response);
			// Only the presence of is_force matters, so {"is_force":0} still opens the dialog and
			// returns true.
			if (jsonObject.has(IS_FORCE)) {
				activity.openAppUpdateDialog();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method is used to parse after signIn or sign up
	 * 
	 * @param response
	 *            is json response from server
	 */
	public void parseUser(String response) {
		// Values are stored one by one, so if a required key such as email is missing, the fields
		// before it are already saved and the rest keep their old values.
		try {
			JSONObject jsonObject = new JSONObject(response);

			// getInt and getString throw on a missing key, while the optInt and optString calls
			// further down store 0 or "" instead.
			preferenceHelper.putUserId(jsonObject.getInt("id"));
			preferenceHelper.putUserEmail(jsonObject.getString("email"));
			preferenceHelper.putSessionToken(jsonObject.getString("token1"));
			preferenceHelper.putQRCodeLogin(jsonObject.getInt("qrcode"));
			preferenceHelper.putIsOnline(jsonObject.optInt("is_online"));
			preferenceHelper.putUserPicture(jsonObject.getString("picture"));

			// login_type is read as a string and then parsed, so both 2 and "2" work; a
			// non-numeric value throws NumberFormatException, which the JSONException catch does
			// not handle, so it reaches the caller.
			preferenceHelper.putUserType(Integer.parseInt(jsonObject
					.getString("login_type")));
			preferenceHelper.putFirstName(jsonObject.getString("first_name"));
			preferenceHelper.putLastName(jsonObject.getString("last_name"));
			preferenceHelper.putHospitalId(jsonObject.optInt("hospital_id"));
			preferenceHelper.putVoipNo(jsonObject.optString("voip_no"));
			preferenceHelper.putVoipUserName(jsonObject
					.optString("voip_username"));
			preferenceHelper.putVoipPassword(jsonObject
					.optString("voip_password"));
			preferenceHelper.putIsVoip(jsonObject.optInt("is_voip"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to parse the user details and hospital
	 * 
	 * @param response
	 *            is json response from server
	 */
	public void parseUserDetail(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			// operation_count sits at the top level, so it must be read before jsonObject is
			// replaced by the nested user object on the next step.
			preferenceHelper.putOperationCount(jsonObject
					.getString("operation_count"));

			jsonObject = jsonObject.getJSONObject("user");

			preferenceHelper.putUserEmail(jsonObject.getString("email"));
			// is_online is stored twice: this optInt stores 0 when the key is missing, then the
			// getInt below throws, so the zero stays stored.
			preferenceHelper.putIsOnline(jsonObject.optInt("is_online"));
			preferenceHelper.putUserPicture(jsonObject.getString("picture"));

			// The key for the first name depends on the user type already saved by parseUser, read
			// through BaseActivity's shared helper rather than this instance's. Drivers use
			// driver_name, nurses use nurse_name and everyone else uses first_name.
			if (BaseActivity.pHelper.getUserType() == Const.UserType.DRIVER)
				preferenceHelper.putFirstName(jsonObject
						.optString("driver_name"));
			else if (BaseActivity.pHelper.getUserType() == Const.UserType.NURSE)
				preferenceHelper.putFirstName(jsonObject.optString("nurse_name"));
			else
				preferenceHelper.putFirstName(jsonObject
						.optString("first_name"));

			preferenceHelper.putLastName(jsonObject.getString("last_name"));
			preferenceHelper.putPhoneNumber(jsonObject.getString("phone"));
			preferenceHelper.putSpecializationIn(jsonObject
					.getString("speciallization_in"));
			preferenceHelper.putGender(jsonObject.getString("gender"));
			preferenceHelper.putIsOnline(jsonObject.getInt("is_online"));
			preferenceHelper.putLastLogin(jsonObject.getString("last_login"));
			preferenceHelper.putLastCheckIn(jsonObject
					.getString("last_check_in"));
			preferenceHelper.putLastCheckOut(jsonObject
					.getString("last_check_out"));
			preferenceHelper.putCurrentCheckIn(jsonObject
					.getString("current_check_in"));
			preferenceHelper.putUpdateProfileDate(jsonObject
					.getString("updated_at"));

			// The raw response is parsed again because jsonObject now points at the user object,
			// while the hospital array sits at the top level.
			JSONArray jsonArray = new JSONObject(response)
					.getJSONArray("hospital");
			// Only the first hospital is stored; an empty array leaves the earlier hospital values
			// untouched.
			if (jsonArray.length() != 0) {
				JSONObject jsonHospital = jsonArray.getJSONObject(0);
				// URLDecoder turns '+' into a space and %XX escapes into characters, so a stored
				// name such as "City+Hospital" becomes "City Hospital".
				preferenceHelper.putHospitalName(URLDecoder.decode(
						jsonHospital.optString("name"), "utf-8"));
				preferenceHelper.putHospitalAddress(URLDecoder.decode(
						jsonHospital.optString("address"), "utf-8"));
				// optDouble returns NaN when latitude or longitude is missing, and NaN is what
				// gets stored.
				preferenceHelper.putHospitalLatitude(jsonHospital
						.optDouble("latitude"));
				preferenceHelper.putHospitalLongitude(jsonHospital
						.optDouble("longitude"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to parse the ambulance status
	 * 
	 * @param response
	 *            is json response from server
	 * @return the ambulance detail, or null if there is no request or the reply is incomplete
	 */
	public AmbulanceDetail parseAmbulanceStatus(String response) {
		// Stays null when the reply has no req object, which the caller can tell apart from a
		// filled detail.
		AmbulanceDetail ambulanceDetail = null;
		try {
			JSONObject json = new JSONObject(response);
			// getJSONObject throws rather than returning null, so a req that is JSON null or not
			// an object goes to the catch and the method returns null.
			if (json.has("req") && json.getJSONObject("req") != null) {
				JSONObject jsonObject = json.getJSONObject("req");
				ambulanceDetail = new AmbulanceDetail();
				// The coordinates and speed come as strings and go through Double.parseDouble; a
				// non-numeric value throws NumberFormatException, which the catch below does not
				// list, so it reaches the caller.
				ambulanceDetail.setSpeed(Double.parseDouble(jsonObject
						.getString("tracking_speed")));
				// The heading is read from the top-level reply beside req, not from req itself;
				// absent or JSON null gives a bearing of 0.0.
				if (json.has("tracking_heading")
						&& !json.isNull("tracking_heading"))
					ambulanceDetail.setBearing(json
							.optDouble("tracking_heading"));
				else
					ambulanceDetail.setBearing(0.0);
				ambulanceDetail.setCurrentLat(Double.parseDouble(jsonObject
						.getString("tracking_latitude")));
				ambulanceDetail.setCurrentLng(Double.parseDouble(jsonObject
						.getString("tracking_longitude")));
				ambulanceDetail.setDestLat(Double.parseDouble(jsonObject
						.getString("ambulance_to_latitude")));
				ambulanceDetail.setDestLng(Double.parseDouble(jsonObject
						.getString("ambulance_to_longitude")));
				ambulanceDetail.setSrcLat(Double.parseDouble(jsonObject
						.getString("ambulance_from_latitude")));
				ambulanceDetail.setSrcLng(Double.parseDouble(jsonObject
						.getString("ambulance_from_longitude")));
				ambulanceDetail.setAmbulanceId(jsonObject
						.getInt("ambulance_id"));
				ambulanceDetail.setAmbulanceNo(URLDecoder.decode(
						jsonObject.getString("ambulance_no"), "utf-8"));
				ambulanceDetail.setName(URLDecoder.decode(
						jsonObject.getString("ambulance_name"), "utf-8"));
				ambulanceDetail.setType(jsonObject.getString("ambulance_type"));
				ambulanceDetail.setIsOnline(jsonObject.getString("is_online"));
				ambulanceDetail
						.setIsDbOnline(jsonObject.getString("is_db_online"));
				ambulanceDetail.setChangerPost(jsonObject
						.getString("changer_post"));
				ambulanceDetail.setSeverityLevel(jsonObject
						.getInt("severity_level"));
				ambulanceDetail.setDestination(jsonObject
						.getString("destination"));
				ambulanceDetail.setChangeHospital(jsonObject
						.getInt("change_hospital"));
				ambulanceDetail.setState(jsonObject.getString("state"));
				ambulanceDetail.setStateId(jsonObject.getInt("state_id"));
				ambulanceDetail.setAomComplete(jsonObject
						.getInt("aom_complete"));
				ambulanceDetail.setNextState(jsonObject.getString("next_state"));
				ambulanceDetail.setStateNum(jsonObject.getInt("state_num"));
				ambulanceDetail
						.setFastTrack(jsonObject.getString("fast_track"));
				ambulanceDetail.setPatientName(jsonObject
						.getString("patient_name"));
				ambulanceDetail.setDiseaseName(jsonObject
						.getString("patient_sick"));
				ambulanceDetail
						.setPatientAge(jsonObject.getString("patient_age"));
				ambulanceDetail.setRequestNote(jsonObject
						.getString("request_note"));
				ambulanceDetail.setRequestId(jsonObject.getInt("request_id"));
				// A missing formatted request id shows as "---"; any value present is used as
				// given.
				if (jsonObject.has("request_id_formetad"))
					ambulanceDetail.setRequestIdFormated(jsonObject
							.getString("request_id_formetad"));
				else
					ambulanceDetail.setRequestIdFormated("---");
				// Keeps everything from the first space onward, space included: "d 10:30:00"
				// becomes " 10:30:00". A value with no space gives indexOf -1, and substring(-1)
				// throws StringIndexOutOfBoundsException, which is not caught here.
				ambulanceDetail.setDepartureTime(jsonObject.getString(
						"request_add_time").substring(
						jsonObject.getString("request_add_time").indexOf(' ')));
				// medical_equipment is required, and each item is handed to setEquipmentList in
				// the order it appears.
				JSONArray jsonMedicalEquipment = jsonObject
						.getJSONArray("medical_equipment");
				if (jsonMedicalEquipment.length() > 0) {
					for (int i = 0; i < jsonMedicalEquipment.length(); i++) {
						JSONObject jsonMedEquipment = jsonMedicalEquipment
								.getJSONObject(i);
						MedicalEquipment medicalEquipment = new MedicalEquipment();
						medicalEquipment.setEquipmentId(jsonMedEquipment
								.getInt("id"));
						medicalEquipment
								.setEquipmentName(URLDecoder
										.decode(jsonMedEquipment
												.getString("name"), "utf-8"));
						medicalEquipment.setEquipmentIcon(jsonMedEquipment
								.getString("icon_image"));
						ambulanceDetail
								.setEquipmentList(medicalEquipment);
					}
				}
				// Listed hospitals and other_hospital entries both go through setHospitalList;
				// only the other flag tells them apart, and none starts selected.
				JSONArray jsonHospital = jsonObject
						.getJSONArray("hospital_list");
				if (jsonHospital.length() > 0) {
					for (int i = 0; i < jsonHospital.length(); i++) {
						Hospital hospital = new Hospital();
						JSONObject jsonHosp = jsonHospital.getJSONObject(i);
						hospital.setOther(false);
						hospital.setSelected(false);
						hospital.setId(jsonHosp.getInt("id"));
						hospital.setName(URLDecoder.decode(
								jsonHosp.getString("name"), "utf-8"));
						hospital.setAddress(URLDecoder.decode(
								jsonHosp.getString("address"), "utf-8"));
						hospital.setLat(jsonHosp.optDouble("latitude"));
						hospital.setLon(jsonHosp.optDouble("longitude"));
						ambulanceDetail.setHospitalList(hospital);
					}
				}
				JSONArray jsonOtherHospital = jsonObject
						.getJSONArray("other_hospital");
				if (jsonOtherHospital.length() > 0) {
					for (int i = 0; i < jsonOtherHospital.length(); i++) {
						Hospital hospital = new Hospital();
						JSONObject jsonHosp = jsonOtherHospital
								.getJSONObject(i);
						hospital.setOther(true);
						hospital.setSelected(false);
						hospital.setId(jsonHosp.getInt("id"));
						hospital.setName(URLDecoder.decode(
								jsonHosp.getString("name"), "utf-8"));
						hospital.setAddress(URLDecoder.decode(
								jsonHosp.getString("address"), "utf-8"));
						hospital.setLat(jsonHosp.optDouble("latitude"));
						hospital.setLon(jsonHosp.optDouble("longitude"));
						ambulanceDetail.setHospitalList(hospital);
					}
				}

				Staff staff;
				JSONArray jsonDoc = null;
				JSONObject jsonObj = null;
				// Filled only from source_hospital and dest_hospital below, so the staff list
				// holds hospital-name entries, not the doctors, nurses, drivers, EMS or ER people.
				ArrayList<Staff> arrayStaff = new ArrayList<Staff>();
				// Each staff array is optional, but when present each member needs its name key
				// and last_name. The designation string records which array it came from.
				if (jsonObject.has("doctor")) {
					jsonDoc = jsonObject.getJSONArray("doctor");
					if (jsonDoc.length() > 0) {
						// Doctors, nurses and drivers each use their own first-name key
						// (doctor_name, nurse_name, driver_name), while EMS and ER members use
						// first_name.
						for (int i = 0; i < jsonDoc.length(); i++) {
							jsonObj = jsonDoc.getJSONObject(i);
							staff = new Staff();
							staff.setDesignation("doctor");
							staff.setName(jsonObj.getString("doctor_name")
									+ " " + jsonObj.getString("last_name"));
							staff.setNumber(jsonObj.optString("number"));
							staff.setVoipNumber(jsonObj.optString("voip_no"));
							ambulanceDetail.setDoctorList(staff);
						}
					}
				}
				if (jsonObject.has("nurse")) {
					jsonDoc = jsonObject.getJSONArray("nurse");
					if (jsonDoc.length() > 0) {
						for (int i = 0; i < jsonDoc.length(); i++) {
							jsonObj = jsonDoc.getJSONObject(i);
							staff = new Staff();
							staff.setDesignation("nurse");
							staff.setName(jsonObj.getString("nurse_name") + " "
									+ jsonObj.getString("last_name"));
							staff.setNumber(jsonObj.optString("number"));
							staff.setVoipNumber(jsonObj.optString("voip_no"));
							ambulanceDetail.setNurseList(staff);
						}
					}
				}
				if (jsonObject.has("driver")) {
					jsonDoc = jsonObject.getJSONArray("driver");
					if (jsonDoc.length() > 0) {
						for (int i = 0; i < jsonDoc.length(); i++) {
							jsonObj = jsonDoc.getJSONObject(i);
							staff = new Staff();
							staff.setDesignation("driver");
							staff.setName(jsonObj.getString("driver_name")
									+ " " + jsonObj.getString("last_name"));
							staff.setNumber(jsonObj.optString("number"));
							staff.setVoipNumber(jsonObj.optString("voip_no"));
							ambulanceDetail.setDriverList(staff);
						}
					}
				}
				if (jsonObject.has("ems")) {
					JSONArray jsonArray = jsonObject.getJSONArray("ems");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);
							staff = new Staff();
							staff.setDesignation("ems_staff");
							staff.setName(jsonObj.getString("first_name") + " "
									+ jsonObj.getString("last_name"));
							staff.setNumber(jsonObj.optString("number"));
							staff.setVoipNumber(jsonObj.optString("voip_no"));
							ambulanceDetail.setEmsList(staff);
						}
					}
				}
				if (jsonObject.has("er")) {
					JSONArray jsonArray = jsonObject.getJSONArray("er");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObj = jsonArray.getJSONObject(i);
							staff = new Staff();
							staff.setDesignation("er_staff");
							staff.setName(jsonObj.getString("first_name") + " "
									+ jsonObj.getString("last_name"));
							staff.setNumber(jsonObj.optString("number"));
							staff.setVoipNumber(jsonObj.optString("voip_no"));
							ambulanceDetail.setErList(staff);
						}
					}
				}

				// A hospital name goes both into a name-only Staff entry and into setAddressList,
				// source before destination, so with both present the lists hold two entries in
				// that order.
				if (jsonObject.has("source_hospital")) {
					staff = new Staff();
					staff.setName(jsonObject.getJSONObject("source_hospital")
							.getString("name"));
					arrayStaff.add(staff);
					ambulanceDetail.setAddressList(jsonObject.getJSONObject(
							"source_hospital").getString("name"));
				}
				if (jsonObject.has("dest_hospital")) {
					staff = new Staff();
					staff.setName(jsonObject.getJSONObject("dest_hospital")
							.getString("name"));
					arrayStaff.add(staff);
					ambulanceDetail.setAddressList(jsonObject.getJSONObject(
							"dest_hospital").getString("name"));
				}
				ambulanceDetail.setStaffList(arrayStaff);

			}
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
			// a reply cut short gives no half-filled detail
			ambulanceDetail = null;
		}
		return ambulanceDetail;
	}

	/**
	 * Appends to the caller's list without clearing it; a failing item ends the loop, and the
	 * notes added before it stay in the list.
	 */
	public void parseNotes(String response, ArrayList<Notes> notes) {

		try {
			JSONObject jParent = new JSONObject(response);
			JSONArray jArr = jParent.getJSONArray("notes");
			Notes note;

			// Photos and documents are numbered separately, each from 1. For items with image, no
			// image and image, the labels end in photo 1, document 1 and photo 2.
			int photo_label_no = 1, doc_label_no = 1;

			for (int i = 0; i < jArr.length(); i++) {

				JSONObject jChild = jArr.getJSONObject(i);
				note = new Notes();

				note.setId(jChild.getInt("id"));
				note.setUserId(jChild.getInt("user_id"));
				note.setRequestId(jChild.getInt("request_id"));
				note.setImages(jChild.getString("image"));
				note.setNote(jChild.getString("note"));

				// An empty image string marks a text document; any other value counts as a photo.
				if (TextUtils.isEmpty(note.getImages())) {
					note.isImage = false;
					note.setLabel(activity.getString(R.string.text_document_no) + doc_label_no);
					doc_label_no++;
				} else {
					note.isImage = true;
					note.setLabel(activity.getString(R.string.text_photo_no) + photo_label_no);
					photo_label_no++;
				}

				note.setTimeStamp(jChild.getString("created_at"));

				note.setUserType(jChild.getInt("user_type"));

				// A user type outside these cases leaves the type text and names unset. Admin
				// notes use the admin label for all three, because no name keys are read for them.
				switch (note.getUserType()) {
				case Const.UserType.DOCTOR:
					note.setUserTypeStr(activity.getString(R.string.text_doctor));
					note.setFirstName(jChild.optString("doctor_first_name"));
					note.setLastName(jChild.optString("doctor_last_name"));
					break;

				case Const.UserType.NURSE:
					note.setUserTypeStr(activity.getString(R.string.text_nurse));
					note.setFirstName(jChild.optString("nurse_first_name"));
					note.setLastName(jChild.optString("nurse_last_name"));
					break;

				case Const.UserType.EMS:
					note.setUserTypeStr(activity.getString(R.string.text_ems_staff));
					note.setFirstName(jChild.optString("ems_first_name"));
					note.setLastName(jChild.optString("ems_last_name"));
					break;

				case Const.UserType.ER:
					note.setUserTypeStr(activity.getString(R.string.text_er_staff));
					note.setFirstName(jChild.optString("er_first_name"));
					note.setLastName(jChild.optString("er_last_name"));
					break;

				case Const.UserType.ADMIN:
					note.setUserTypeStr(activity.getString(R.string.text_admin));
					note.setFirstName(activity.getString(R.string.text_admin));
					note.setLastName(activity.getString(R.string.text_admin));
					break;

				case Const.UserType.DRIVER:
					note.setUserTypeStr(activity.getString(R.string.text_driver));
					note.setFirstName(jChild.optString("driver_first_name"));
					note.setLastName(jChild.optString("driver_last_name"));
					break;

				case Const.UserType.AOC_USER:
					note.setUserTypeStr(activity.getString(R.string.text_aoc_user));
					note.setFirstName(jChild.optString("aoc_user_first_name"));
					note.setLastName(jChild.optString("aoc_user_last_name"));
					break;

				}
				notes.add(note);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each missing setting is stored as 0 through optInt.
	 */
	public void parseNotificationSetting(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			preferenceHelper.putAccidentNotification(jsonObject.optInt("aom_accident_scene"));
			preferenceHelper.putStatusNotification(jsonObject.optInt("aom_operation_status_change"));
			preferenceHelper.putGlassOnlineNotification(jsonObject.optInt("aom_glass_online"));
			preferenceHelper.putMonitorOnlineNotification(jsonObject.optInt("aom_monitor_online"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to the caller's list; items parsed before a failing one stay added.
	 */
	public void parseNotificationData(String response, ArrayList<NotificationData> notificationData) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("status_push");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				NotificationData data = new NotificationData();
				data.setType(obj.optInt("type"));
				data.setNotificationId(obj.optInt("notification_id"));
				// A missing ambulance_name decodes to an empty string, while a missing message
				// throws and ends the loop.
				data.setAmbulanceName(URLDecoder.decode(
						obj.optString("ambulance_name"),
						"utf-8"));
				data.setMessage(URLDecoder.decode(obj.getString("message"),
						"utf-8"));
				data.setCreatedAt(obj.getString("created_at"));
				notificationData.add(data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores each known key_value through its matching put. Unknown names are skipped, and when a
	 * name repeats, the later entry's put runs last.
	 */
	public void parseKeys(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("app_keys");

			JSONObject obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				obj = jsonArray.getJSONObject(i);
				// Every entry must have key_value, even ones that are then ignored, or the loop
				// stops at that entry.
				switch (obj.getString("key_value")) {
				case "aoc_pub_key":
					preferenceHelper.putAOCPubKey(obj.getString("value"));
					break;
				case "aoc_sub_key":
					preferenceHelper.putAOCSubKey(obj.getString("value"));
					break;
				case "aoc_secret_key":
					preferenceHelper.putAOCSecKey(obj.getString("value"));
					break;
				case "voip_licence":
					preferenceHelper.putVoipLicence(obj.getString("value"));
					break;
				case "voip_domain":
					preferenceHelper.putVoipDomain(obj.getString("value"));
					break;

				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
