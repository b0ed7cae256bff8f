/*
 * Shows the user's profile, lets them edit it and sends the changes back. getProfile requests the
 * details when the view is created, and its response reaches onTaskCompleted, which calls setData
 * to fill the fields from activity.pHelper and lock them. The edit icon works in two steps: the
 * first tap unlocks the fields and shows the password section, and a later tap validates the form
 * and sends the update. A new picture comes from the gallery or the camera, passes through a
 * square crop, and the cropped file's path is kept in filePathImage for the next update. Logout
 * and back actions live on the same screen.
 */
package com.braritro.aom.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.soundcloud.android.crop.Crop;
import com.braritro.aom.BaseActivity;
import com.braritro.aom.R;
import com.braritro.aom.parse.HttpRequester;
import com.braritro.aom.utils.AndyUtils;
import com.braritro.aom.utils.AppLog;
import com.braritro.aom.utils.Const;
import com.braritro.aom.utils.ImageHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private EditText etFName, etLName, etEmail, etHospital, etVoipNo, etSpecialization, etOldPassword, etNewPassword;
    private RadioButton rbMale, rbFemale;
    private ImageView ivEdit;
    private TextView tvLogout;
    private CircleImageView ivProfile;
    /**
     * False until the first edit tap; once true, further taps on ivEdit submit the form instead of
     * unlocking it.
     */
    private boolean isEditDone = false;
    private AQuery aQuery;
    /**
     * Holds the camera output target between takePhotoFromCamera and onCaptureImageResult, and
     * later the gallery or crop result.
     */
    private Uri picUri;
    /**
     * Local path of the last cropped picture, sent as picture by updateProfile; stays null until a
     * crop succeeds.
     */
    private String filePathImage;
    private ImageHelper imageHelper;
    private LinearLayout llPassword,llVOIP;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        imageHelper = new ImageHelper(activity);
        etFName = (EditText) view.findViewById(R.id.etFName);
        etLName = (EditText) view.findViewById(R.id.etLName);
        etEmail = (EditText) view.findViewById(R.id.etprofileEmail);
        etOldPassword = (EditText) view.findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) view.findViewById(R.id.etNewPassword);
        llPassword= (LinearLayout)view.findViewById(R.id.llPassword);
        etHospital = (EditText) view.findViewById(R.id.etHospital);
        etSpecialization = (EditText) view.findViewById(R.id.etSpecialization);
        etVoipNo = (EditText) view.findViewById(R.id.etVoipNo);
        llVOIP= (LinearLayout)view.findViewById(R.id.llVOIP);

        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
        rbMale.setOnClickListener(this);
        rbFemale.setOnClickListener(this);
        tvLogout = (TextView) view.findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);
        ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
        ivEdit.setOnClickListener(this);
        ivProfile = (CircleImageView) view.findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(this);
        view.findViewById(R.id.ivBack).setOnClickListener(this);
        getProfile();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView starts the profile request whose
        // response leads to setData loading the picture through aQuery.
        aQuery = new AQuery(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbMale:
                // Gender uses the View selected state rather than the RadioButton checked state,
                // and updateProfile reads isSelected. Each branch therefore sets both buttons so
                // that exactly one is selected.
                rbMale.setSelected(true);
                rbFemale.setSelected(false);
                break;
            case R.id.rbFemale:
                rbFemale.setSelected(true);
                rbMale.setSelected(false);
                break;
            case R.id.ivEdit:
                // First tap switches to the check icon, shows the password section and unlocks the
                // fields; setData later restores the edit icon and relocks them.
                if (!isEditDone) {
                    ivEdit.setImageResource(R.mipmap.check);
                    llPassword.setVisibility(View.VISIBLE);
                    enableViews();
                    isEditDone = true;
                } else {
                    updateProfile();
                }
                break;
            case R.id.ivBack:
                activity.loadSettingFragment();
                break;
            case R.id.ivProfile:
                showPictureDialog();
                break;
            case R.id.tvLogout:
                // A checked-in user is checked out first; the toggle's reply then logs out.
                if (BaseActivity.pHelper.getIsOnline() == 1) {
                    activity.changeToggle();
                } else {
                    activity.logout();
                }
                break;
        }
    }

    /**
     * Fills every field from activity.pHelper, which the response handlers update before calling
     * here, then locks the form. It shows the progress dialog and relies on disableViews, called
     * last, to remove it.
     */
    private void setData() {
        AndyUtils.showCustomProgressDialog(activity, false);
        etEmail.setText(activity.pHelper.getUserEmail());
        etFName.setText(activity.pHelper.getFirstName());
        etLName.setText(activity.pHelper.getLastName());
        etHospital.setText(activity.pHelper.getHospitalName());

        // ER staff and drivers have no VOIP number
        if (activity.pHelper.getUserType() != Const.UserType.ER &&
                activity.pHelper.getUserType() != Const.UserType.DRIVER) {
            llVOIP.setVisibility(View.VISIBLE);
            etVoipNo.setText(activity.pHelper.getVoipNo());
        } else {
            llVOIP.setVisibility(View.GONE);
        }
        ivEdit.setImageResource(R.mipmap.edit_btn);
        llPassword.setVisibility(View.GONE);
        // Loads the stored picture URL through AQuery with memory and file caching on, falling
        // back to the launcher icon.
        aQuery.id(ivProfile).image(activity.pHelper.getUserPicture(), true, true, 0, R.mipmap.ic_launcher);
        // Any gender value other than M (case ignored) selects female.
        if (activity.pHelper.getGender().equalsIgnoreCase("M")) {
           rbMale.setSelected(true);
        } else {
            rbFemale.setSelected(true);
        }
        // A user type not listed here leaves the specialization field unchanged.
        switch (BaseActivity.pHelper.getUserType()) {
            case Const.UserType.DOCTOR:
                etSpecialization.setText(activity.getString(R.string.text_doctor));
                break;
            case Const.UserType.NURSE:
                etSpecialization.setText(activity.getString(R.string.text_nurse));
                break;
            case Const.UserType.EMS:
                etSpecialization.setText(activity.getString(R.string.text_ems_staff));
                break;
            case Const.UserType.ER:
                etSpecialization.setText(activity.getString(R.string.text_er_staff));
                break;
            case Const.UserType.DRIVER:
                etSpecialization.setText(activity.getString(R.string.text_driver));
                break;
            case Const.UserType.AOC_USER:
                etSpecialization.setText(activity.getString(R.string.text_user));
                break;
        }
        disableViews();
    }

    /**
     * Email is disabled here and enableViews never re-enables it, so the update sends the email
     * that was loaded. Removing the progress dialog here ends the one setData showed.
     */
    private void disableViews() {
        etFName.setEnabled(false);
        etLName.setEnabled(false);
        etEmail.setEnabled(false);
        etVoipNo.setEnabled(false);
        rbMale.setEnabled(false);
        rbFemale.setEnabled(false);
        ivProfile.setEnabled(false);
        AndyUtils.removeCustomProgressDialog();
    }

    private void enableViews() {
        etFName.setEnabled(true);
        etLName.setEnabled(true);
        etVoipNo.setEnabled(true);
        rbMale.setEnabled(true);
        rbFemale.setEnabled(true);
        ivProfile.setEnabled(true);
    }

    private void getProfile() {
        AndyUtils.showCustomProgressDialog(activity, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://backend.example/public/user_detail?");
        map.put("type", "" + BaseActivity.pHelper.getUserType());
        map.put("id", "" + BaseActivity.pHelper.getUserId());
        map.put("token", BaseActivity.pHelper.getSessionToken());
        map.put("app_version", BaseActivity.pHelper.getAppVersion());
        new HttpRequester(activity, map, Const.ServiceCode.GET_USER_DETAIL, false, this);
    }

    /**
     * Does nothing unless isValidate passes. It sends the names, the password pair, gender, email
     * and picture path along with the session credentials, and adds voip_no only for user types
     * that show the VOIP field.
     */
    private void updateProfile() {
        if (isValidate()) {
            AndyUtils.showCustomProgressDialog(activity, false);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://backend.example/public/update_profile");
            map.put("type", "" + activity.pHelper.getUserType());
            map.put("id", "" + activity.pHelper.getUserId());
            map.put("first_name", etFName.getText().toString());
            map.put("last_name", etLName.getText().toString());
            map.put("token", activity.pHelper.getSessionToken());
            map.put("type", "" + activity.pHelper.getUserType());
            map.put("app_version", BaseActivity.pHelper.getAppVersion());
            if (activity.pHelper.getUserType() != Const.UserType.ER && activity.pHelper.getUserType() != Const.UserType.DRIVER) {
                map.put("voip_no", etVoipNo.getText().toString());
            }
            // Both password fields are always sent. They may be empty when no password change is
            // made, since isValidate rejects only a new password given without the old one.
            map.put("password", etOldPassword.getText().toString());
            map.put("new_password", etNewPassword.getText().toString());
            map.put("picture", filePathImage);
            if (rbMale.isSelected()) {
                map.put("gender", "M");
            } else {
                map.put("gender", "F");
            }
            map.put("email", etEmail.getText().toString());
            new HttpRequester(activity, map, Const.ServiceCode.UPDATE_PROFILE, false, this);
        }
    }

    /**
     * Checks run in order and only the first failure is shown as a toast. For example, an empty
     * last name together with an empty email shows only the last-name message. An old password
     * with an empty new password passes.
     */
    private boolean isValidate() {
        String errorMessage = null;

        if (TextUtils.isEmpty(etFName.getText().toString())) {
            errorMessage = activity.getString(R.string.text_error_empty_fname);
        } else if (TextUtils.isEmpty(etLName.getText().toString())) {
            errorMessage = activity.getString(R.string.text_error_empty_lname);
        } else if (TextUtils.isEmpty(etEmail.getText().toString())) {
            errorMessage = activity.getString(R.string.text_error_empty_email);
        } else if ((activity.pHelper.getUserType() != Const.UserType.ER && activity.pHelper.getUserType() != Const.UserType.DRIVER) && TextUtils.isEmpty(etVoipNo.getText().toString())) {
            errorMessage = activity.getString(R.string.text_error_empty_voip);
        } else if (TextUtils.isEmpty(etOldPassword.getText().toString()) && !TextUtils.isEmpty(etNewPassword.getText().toString())) {
            errorMessage = activity.getString(R.string.text_error_empty_old_password);
        }
        if (errorMessage == null) {
            return true;
        } else {
            AndyUtils.showToast(errorMessage, activity);
            return false;
        }
    }

    public void showPictureDialog() {

        // All three permissions must be granted before the chooser opens. Otherwise they are
        // requested together under Const.PERMISSION_CAMERA, and this tap shows no dialog.
        if ((ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat
                .checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat
                .checkSelfPermission(activity,
                        Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)) {
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(activity);
            pictureDialog.setTitle(getResources().getString(R.string.text_choosepicture));
            String[] pictureDialogItems = {
                    getResources().getString(R.string.text_gallary),
                    getResources().getString(R.string.text_camara)};
            pictureDialog.setItems(pictureDialogItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index order follows pictureDialogItems: 0 is gallery, 1 is camera.
                            switch (which) {
                                case 0:
                                    choosePhotoFromGallery();
                                    break;
                                case 1:
                                    takePhotoFromCamera();
                                    break;

                            }
                        }
                    });
            pictureDialog.show();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    Const.PERMISSION_CAMERA);
        }
    }

    public void choosePhotoFromGallery() {
        // The intent is started from the activity, so the result reaches the activity; these
        // fields are set first so they are in place when it returns.
        activity.fragmentTag = "fragment_profile";
        activity.fragmentID = 0;

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        activity.startActivityForResult(galleryIntent, Const.CHOOSE_PHOTO);
    }

    /**
     * Without the camera feature, only a toast is shown and picUri is left as it was.
     */
    public void takePhotoFromCamera() {
        boolean hasCamera = activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
        // here, the boolean check is used to check if the device
        // supports camera or not.
        if (hasCamera) {
            activity.fragmentTag = "fragment_profile";
            activity.fragmentID = 0;
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = imageHelper.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                picUri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                picUri = Uri.fromFile(file);
            }
            // With EXTRA_OUTPUT the camera writes to picUri, so onCaptureImageResult reads the
            // field rather than the returned intent.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, picUri);
            activity.startActivityForResult(intent, Const.TAKE_PHOTO);
        } else {
            AndyUtils.showToast(activity.getString(R.string.msg_camera_not_support), activity);
        }
    }

    /**
     * Gallery and camera results need RESULT_OK. The crop result is passed on whenever data is
     * present, and handleCrop checks its result code itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Const.CHOOSE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    onSelectFromGalleryResult(data);
                }
                break;
            case Const.TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    onCaptureImageResult();
                }
                break;
            case Crop.REQUEST_CROP:
                if (data != null) {
                    handleCrop(resultCode, data);
                }
                break;
        }
    }

    /**
     * A result without a Uri shows a failure toast instead of starting a crop.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null && data.getData() != null) {
            picUri = data.getData();
            beginCrop(picUri);
        } else {
            Toast.makeText(activity, activity.getString(R.string.text_image_select_fail), Toast.LENGTH_LONG).show();
        }
    }

    private void onCaptureImageResult() {
        if (picUri != null) {
            // EXIF rotation is checked only below N, where picUri is a file Uri; from N up the
            // content Uri goes to the crop unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                picUri = imageHelper.checkExifRotation(picUri);
            }
            beginCrop(picUri);
        } else {
            Toast.makeText(activity, activity.getString(R.string.text_image_select_fail), Toast.LENGTH_LONG).show();
        }
    }

    public void beginCrop(Uri source) {
        // The crop writes to a fresh file from createImageFile, and asSquare fixes a 1:1 aspect
        // ratio; the result returns under Crop.REQUEST_CROP.
        Uri destination = Uri.fromFile(imageHelper.createImageFile());
        Crop.of(source, destination).asSquare().start(activity);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // The cropped image is shown at once, but its path reaches the server only on the next
            // updateProfile.
            picUri = Crop.getOutput(result);
            AppLog.Log("PIC", picUri.getPath());
            filePathImage = ImageHelper.getRealPathFromURI(picUri, activity);
            ivProfile.setImageURI(picUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A crop error shows the library's error message; any other non-OK result is ignored.
            AndyUtils.showToast(Crop.getError(result).getMessage(), activity);
        }
    }

    /**
     * Here is our overriden method which is called when our Asynctsk has been completeed
     * and its helping us to figure out the difference between our requests made to server
     * on the basis of service code associated with each Async task
     *
     * @param result String data which has been fetched from the server
     * @param code   int service code for each service call
     */
    @Override
    public void onTaskCompleted(String result, int code) {
        // BaseFragment's handler runs before the service-specific handling here.
        super.onTaskCompleted(result, code);
        switch (code) {
            case Const.ServiceCode.GET_USER_DETAIL:
                AndyUtils.removeCustomProgressDialog();
                Log.i("GET_USER_DETAIL", "---->>>>" + result);
                if (BaseActivity.pContent.isSuccess(result)) {
                    BaseActivity.pContent.parseUserDetail(result);
                } else {
                    AndyUtils.showToast("error", activity);
                }
                // setData runs even when the request fails, so the form shows the values already
                // stored and is locked either way.
                setData();
                break;
            case Const.ServiceCode.UPDATE_PROFILE:
                AndyUtils.removeCustomProgressDialog();
                Log.i("updateProfileResposne", "---->>>>" + result);
                if (activity.pContent.isSuccess(result)) {
                    AndyUtils.showToast(activity.getString(R.string.text_profile_update_success), activity);
                    // On success the response is stored, the form is refreshed and locked, and the
                    // screen returns to settings; on failure the form stays open with its edits.
                    activity.pContent.parseUser(result);
                    setData();
                    activity.loadSettingFragment();
                } else {
                    AndyUtils.showToast(activity.getString(R.string.text_profile_update_fail), activity);
                }
                break;
        }
    }
}
