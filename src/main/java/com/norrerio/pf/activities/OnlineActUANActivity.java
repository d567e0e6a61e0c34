/*
 * Activates a UAN in three server steps: fetch a captcha, send the form with the captcha answer to
 * get an OTP id, then submit the OTP from a dialog. One shared uanModel carries the session state
 * id and additional data from each response into the next request. loadCaptcha is the recovery
 * path for many failures, reached from the retry button, the refresh row and dialogs in the
 * companion listener classes. The progress bar and retry button double as captcha state flags that
 * block submission.
 */
package com.norrerio.pf.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.api.ActivateUanApi;
import com.norrerio.pf.models.OnlineActUANModel;
import com.norrerio.pf.models.OnlineUANActCaptchaResponseModel;

import java.text.DateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ui.DateTextWatcher;
import app.ui.LocaleBaseActivity;
import app.util.DialogUtils;

/**
 * The activity itself handles clicks on the submit button, the retry button and the captcha
 * refresh row.
 */
public class OnlineActUANActivity extends LocaleBaseActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private SharedPreferences prefs;

	private TextInputEditText uanInput, nameInput, dobInput, mobileInput, captchaInput;
	private TextInputLayout uanLayout, nameLayout, dobLayout, captchaLayout, mobileLayout;
	private MaterialButton cornerSubmitButton;
	// Captcha
	private LinearLayout captchaRefreshLayout;
	private ImageView captchaImage;
	private Button retryButton;
	private ProgressBar progressBar;

	/**
	 * Built in onCreate after initViews, so it is still null while initViews runs. onClick asks it
	 * whether the typed date was flagged.
	 */
	private DateTextWatcher dobWatcher;
	/**
	 * OTP length from the last successful captcha response; it stays 0 until one arrives.
	 */
	private int otpLength;
	private ProgressDialog progressDialog;

	 /**
	  * Package-visible so OtpVerifyClickListener can store the OTP in it; it is the request state
	  * shared by all three steps.
	  */
	 OnlineActUANModel uanModel = new OnlineActUANModel();

	/**
	 * Looks up the views, points their click listeners at this activity and starts the first
	 * captcha download. It must run after setContentView and before dobWatcher is built, since the
	 * watcher needs dobInput.
	 */
	private void initViews() {
		// Input fields
		uanInput = findViewById(R.id.etOnlineActUAN);
		uanLayout = findViewById(R.id.txtInputOnlineActUAN);

		nameInput = findViewById(R.id.etOnlineActName);
		dobLayout = findViewById(R.id.txtInputOnlineActDOB);
		nameLayout = findViewById(R.id.txtInputOnlineActName);

		captchaLayout = findViewById(R.id.txtInputEnterCaptcha);

		mobileInput = findViewById(R.id.etOnlineActMobNo);
		mobileLayout = findViewById(R.id.txtInputOnlineActMobNo);

		// Captcha
		captchaImage = findViewById(R.id.ivOnlineActCaptchaImage);
		captchaInput = findViewById(R.id.etOnlineActCaptchaAnswer);

		cornerSubmitButton = findViewById(R.id.btnOnlineActSendOTP);
		cornerSubmitButton.setOnClickListener(this);

		dobInput = findViewById(R.id.etOnlineActDOB);
		// Progress Bar
		progressDialog = new ProgressDialog(this);
		// Non-cancelable, so the user cannot dismiss it while a request is pending.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressBar = findViewById(R.id.pbOnlineActProgress);
		retryButton = findViewById(R.id.btnOnlineActRetry);
		retryButton.setOnClickListener(this);

		// loadCaptcha reads progressBar, retryButton and captchaInput, so it has to stay below
		// their lookups.
		loadCaptcha();

		this.captchaRefreshLayout = findViewById(R.id.llCaptchaRefresh);
		captchaRefreshLayout.setOnClickListener(this);
	}

	/**
	 * Buttons get null listeners here because a DialogInterface listener would make AlertDialog
	 * dismiss on every press. OtpDialogShowListener attaches View listeners once the buttons
	 * exist, so an empty OTP can keep the dialog open.
	 */
	private void showOtpDialog(String otpId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Inflate the OTP input view
			View dialogView = getLayoutInflater().inflate(R.layout.popup_online_act_uan_otp, null);
			
			TextView textOtpMessage = dialogView.findViewById(R.id.tvOnlineInputActUanPopupOtp);
			TextInputEditText otpInput = dialogView.findViewById(R.id.etOnlineActUanPopupOtp);
			TextInputLayout otpLayout = dialogView.findViewById(R.id.txtOnlineInputActUanPopupOtp);
			// Set custom view, title and buttons; the button clicks are wired up when the dialog is shown
			builder.setView(dialogView)
					.setCancelable(false)
					.setTitle(getString(R.string.otp_verification))
					.setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null);
			
			textOtpMessage.setText(getString(R.string.enter_the_otp_you_have_received_in_your_mobile_otp_id_is) + " " + otpId);
			// Caps typed input at the length from the captcha response; for example, 6 allows at
			// most six characters.
			otpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpLength)});
			AlertDialog dialog = builder.create();

			dialog.setOnShowListener(new OtpDialogShowListener(this, dialog, otpInput, otpLayout));
			dialog.show();

		} catch (Exception e) {
			// A failure while building or showing the dialog is only logged, and the progress
			// dialog is cleared.
			e.printStackTrace();
			hideProgress();
		}
	}
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller before the default back handling closes the screen.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	public void onClick(View src) {
		if (src.getId() == R.id.btnOnlineActSendOTP) {

			// Every field is checked without returning early, so all errors show at once. The
			// request goes out only if no check set this flag.
			boolean error = false;

			if (TextUtils.isEmpty(uanInput.getText().toString().trim())) {
				uanLayout.setError(getString(R.string.enter_uan));
				uanLayout.setErrorEnabled(true);
				error = true;
			} else {
				// Only the untrimmed length is checked: 11 characters fail, while 12 or more pass,
				// spaces included.
				if (uanInput.getText().toString().length() < 12) {
					uanLayout.setError(getString(R.string.enter_valid_uan));
					uanLayout.setErrorEnabled(true);
					error = true;
				} else {
					uanLayout.setErrorEnabled(false);
				}
			}

			if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
				nameLayout.setError(getString(R.string.enter_name));
				nameLayout.setErrorEnabled(true);
				error = true;
			} else {
				nameLayout.setErrorEnabled(false);
			}

			if (TextUtils.isEmpty(dobInput.getText().toString())) {
				dobLayout.setErrorEnabled(true);
				dobLayout.setError(getString(R.string.select_dob));
				error = true;
			} else {
				// A non-empty date still fails when the watcher has flagged it, with the same
				// message as an empty one.
				if (!dobWatcher.isErrorShown()) {
					dobLayout.setErrorEnabled(false);
				} else {
					dobLayout.setErrorEnabled(true);
					dobLayout.setError(getString(R.string.select_dob));
					error = true;
				}
			}

			if (TextUtils.isEmpty(captchaInput.getText().toString())) {
				captchaLayout.setErrorEnabled(true);
				captchaLayout.setError(getString(R.string.enter_captcha));
				error = true;
			} else {
				captchaLayout.setErrorEnabled(false);
			}

			if (TextUtils.isEmpty(mobileInput.getText().toString())) {
				mobileLayout.setError(getString(R.string.enter_mobile_number));
				mobileLayout.setErrorEnabled(true);
				error = true;
			} else {
				// Must be exactly 10 characters; 9 or 11 both fail.
				if (mobileInput.getText().toString().length() != 10) {
					mobileLayout.setError(getString(R.string.enter_valid_mobile_number));
					mobileLayout.setErrorEnabled(true);
					error = true;
				} else {
					mobileLayout.setErrorEnabled(false);
				}
			}

			// A visible spinner means the captcha is still loading, and a visible retry button
			// means it failed. Either one blocks submission until loadCaptcha succeeds.
			if (progressBar.getVisibility() == View.VISIBLE) {
				Toast.makeText(this, R.string.please_wait_while_captcha_is_loading, Toast.LENGTH_SHORT).show();
				error = true;
			}

			if (retryButton.getVisibility() == View.VISIBLE) {
				Toast.makeText(this, R.string.captcha_retry_msg, Toast.LENGTH_SHORT).show();
				error = true;
			}

			if (!error) {
				showProgress();
				// Values are stored untrimmed. The session id and additional data are already in
				// uanModel from the captcha response.
				uanModel.setUAN(uanInput.getText().toString());
				uanModel.setName(nameInput.getText().toString());
				uanModel.setDateofBirth(dobInput.getText().toString());
				uanModel.setMobileNo(mobileInput.getText().toString());
				uanModel.setCaptcha(captchaInput.getText().toString());

				ActivateUanApi.fetchActivateUanStep2Otp(uanModel, new Callback<OnlineActUANModel>() {
					@Override
					public void onResponse(Call<OnlineActUANModel> call, Response<OnlineActUANModel> response) {
						try {
							hideProgress();

							// On 200, the session id, additional data and OTP id from this reply
							// overwrite uanModel, so the verify step sends them. A null body
							// throws and lands in the catch below.
							if (response.code() == 200) {
								OnlineActUANModel temp = response.body();
								uanModel.setSessionStateId(temp.getSessionStateId());
								uanModel.setAdditionalData(temp.getAdditionalData());
								uanModel.setOtpId(temp.getOtpId());

								Log.i("OTP", "onResponse: " + temp.getOtpId());
								// A missing or empty OTP id means no OTP was sent. The dialog's
								// only button dismisses it and loads a new captcha, which also
								// clears the typed answer.
								if (temp.getOtpId() == null || temp.getOtpId().equals("")) {
									if (!isFinishing()) {
										View dialogView = getLayoutInflater().inflate(R.layout.act_uan_could_not_send_otp, null);
										AlertDialog.Builder builder = new AlertDialog.Builder(OnlineActUANActivity.this);
										builder.setView(dialogView);
										AlertDialog dialog = builder.create();
										dialog.setCancelable(false);
										dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_sms_custome_dialog);
										dialog.show();

										MaterialButton button = dialogView.findViewById(R.id.btnActUanCouldNotSendOtpOk);
										button.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												loadCaptcha();
											}
									});
									}
								} else {
									if (!isFinishing()) {
										showOtpDialog(temp.getOtpId());
										String msg = "OTP with ID " + temp.getOtpId() + " has been sent.";
										Toast.makeText(OnlineActUANActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								}

							} else {
								// Any other status shows the error body, and acknowledging it
								// fetches a new captcha.
								DialogUtils.showErrorFromResponse(OnlineActUANActivity.this,response.errorBody(), new DialogUtils.DialogCallback() {
									@Override
									public void onDialogAction(DialogInterface dialog) {
										loadCaptcha();
									}
								});
							}

						} catch (Exception e) {
							// Only logged; the progress dialog is already hidden by this point.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Call<OnlineActUANModel> call, Throwable t) {
						// On a network failure the progress dialog is cleared and an error is shown.
						// The current captcha and session stay as they are.
						hideProgress();
						if (!isFinishing()) {
							DialogUtils.showNetworkErrorDialog(OnlineActUANActivity.this, new DialogUtils.DialogCallback() {
								@Override
								public void onDialogAction(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
						}
					}
				});
			}
		} else if (src.getId() == R.id.btnOnlineActRetry) {
			loadCaptcha();
		} else if (src.getId() == R.id.llCaptchaRefresh) {
			loadCaptcha();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout is set first, initViews finds the views and starts the
		// captcha request, and only then is the watcher attached to dobInput.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_online_act_uan);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.please_wait));
		initViews();
		prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
		dobWatcher = new DateTextWatcher(this, dobInput, dobLayout, false);
		dobInput.addTextChangedListener(dobWatcher);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, as Calendar.MONTH expects, so 0 is January. The method only
		// toasts the formatted date and leaves dobInput unchanged.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		Toast.makeText(this, "Selected Date:-" + DateFormat.getDateInstance(DateFormat.FULL).format(cal.getTime()), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// hideProgress does nothing once the activity is finishing, so a still-visible progress
		// dialog is closed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Shows the spinner, hides retry and clears the typed answer, so an old answer is never sent
	 * against a new image. It returns at once if the activity is finishing.
	 */
	public void loadCaptcha() {
		if (OnlineActUANActivity.this.isFinishing()) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		captchaInput.setText("");
		ActivateUanApi.fetchActivateUanCaptcha(new Callback<OnlineUANActCaptchaResponseModel>() {
			@Override
			public void onResponse(Call<OnlineUANActCaptchaResponseModel> call, Response<OnlineUANActCaptchaResponseModel> response) {
				progressBar.setVisibility(View.GONE);
				try {
					if (response.code() == 200) {
						OnlineUANActCaptchaResponseModel temp = response.body();
						if (temp != null) {
							// The image arrives Base64-encoded. The same reply supplies the
							// session values and OTP length that the later steps use.
							byte[]  imageBytes = Base64.decode(temp.getCaptchaBase64(), Base64.DEFAULT);
							Bitmap captchaDecodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
							captchaImage.setImageBitmap(captchaDecodedByte);
							uanModel.setAdditionalData(temp.getAdditionalData());
							uanModel.setSessionStateId(temp.getSessionStateId());
							otpLength = temp.getOtpLength();
						} else {
							Toast.makeText(OnlineActUANActivity.this, R.string.captcha_retry_msg, Toast.LENGTH_SHORT).show();
							retryButton.setVisibility(View.VISIBLE);
						}
					} else if (response.code() == 409) {
						Toast.makeText(OnlineActUANActivity.this, R.string.captcha_retry_msg, Toast.LENGTH_SHORT).show();
						retryButton.setVisibility(View.VISIBLE);
					} else {
						// For other statuses, the retry button appears only after the error dialog
						// is acknowledged.
						DialogUtils.showErrorFromResponse(OnlineActUANActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
							@Override
							public void onDialogAction(DialogInterface dialog) {
								dialog.dismiss();
								retryButton.setVisibility(View.VISIBLE);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<OnlineUANActCaptchaResponseModel> call, Throwable t) {
				// A network failure here closes the screen once the dialog is acknowledged. A
				// network failure while requesting the OTP keeps the screen open.
				if (!isFinishing()) {
					progressBar.setVisibility(View.GONE);
					DialogUtils.showNetworkErrorDialog(OnlineActUANActivity.this, new DialogUtils.DialogCallback() {
						@Override
						public void onDialogAction(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
				});
				}
			}
		});
	}

	/**
	 * Repeated calls are harmless because an already-visible dialog is left alone.
	 */
	final void showProgress() {
		if (!isFinishing()) {
			if (progressDialog != null) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}
	}

	/**
	 * Also called by OtpVerifyCallback. While finishing it does nothing, and onDestroy handles the
	 * dismissal.
	 */
	final void hideProgress() {
		if (!isFinishing()) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
