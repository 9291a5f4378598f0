/*
 * Final step of a password reset: takes the server, country code, auth code and phone from the
 * launching intent, checks the two typed passwords, and sends the reset through HttpUtils on a
 * background AsyncTask. The task's result code picks the dialog message. Only success sets
 * RESULT_RESET_PASSWORD_SUCCESS and closes the screen, while the back arrow and back key return
 * RESULT_OK. At most one request runs at a time, because mAsyncTask stays set until onPostExecute
 * clears it.
 */
package com.pridelix.schoolbus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.ScreenUtil;

public class SetPassWordActivity extends AppCompatActivity implements View.OnClickListener {

	private String mServer;
	private String mPhone;
	private String mAuthCode;
	private String mCcode;
	private EditText mEtNewPassword;
	private EditText mEtVerifyPassword;
	/**
	 * Non-null while a reset request is in flight; resetPassword returns early in that state, so
	 * repeated taps send only one request.
	 */
	private ResetPasswordAsyncTask mAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this,getApplication());
		setContentView(R.layout.activity_set_pass_word);
		Intent intent = getIntent();
		mServer = intent.getStringExtra("forget_password_server");
		mAuthCode = intent.getStringExtra("reset_password_auth_code");
		mCcode = intent.getStringExtra("reset_password_ccode");
		mPhone = intent.getStringExtra("reset_password_phone");

		ImageView back = findViewById(R.id.reset_password_back);
		LinearLayout resetBtn = findViewById(R.id.reset_password_btn);
		mEtNewPassword = findViewById(R.id.reset_password_et);
		mEtVerifyPassword = findViewById(R.id.reset_password_reInput_et);
		back.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reset_password_back:
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.reset_password_btn:
				resetPassword();
				break;
		}
	}

	private void resetPassword() {
		if (mAsyncTask != null)
			return;

		String newPassword = mEtNewPassword.getText().toString();
		String verifyPassword = mEtVerifyPassword.getText().toString();
		View focusView = null;
		boolean cancle = false;
		// Checks run in the order empty, too short, mismatch, and the first failure wins; every
		// error is shown on the new-password field. Example: "abc12" is not empty but has 5
		// characters, so the short-length error appears and the match is never checked.
		if(TextUtils.isEmpty(newPassword)){
			mEtNewPassword.setError(getString(R.string.error_null_password));
			focusView = mEtNewPassword;
			cancle = true;
		}else if(!isPasswordValid(newPassword)){
			mEtNewPassword.setError(getString(R.string.error_short_legth_password));
			focusView = mEtNewPassword;
			cancle = true;
		}else if(!newPassword.equals(verifyPassword)){
			mEtNewPassword.setError(getString(R.string.error_set_password_not_same));
			focusView = mEtNewPassword;
			cancle = true;
		}
		// focusView is set exactly when cancle is true, so requestFocus is never called on null.
		if(cancle){
			focusView.requestFocus();
		}else{
			mAsyncTask = new ResetPasswordAsyncTask(mServer, mCcode, mAuthCode,mPhone, newPassword);
			mAsyncTask.execute();
		}
	}
	private boolean isPasswordValid(String password) {
		// Only the character count is checked: "123456" passes with six, and "12345" fails.
		return password.length() >= 6;
	}


	private class ResetPasswordAsyncTask extends AsyncTask<Void, Void, Integer> {

		private String server;
		private String ccode;
		private String authCode;
		private String phone;
		private String newPwd;

		public ResetPasswordAsyncTask(String server, String ccode, String authCode, String phone, String newPwd) {
			this.server = server;
			this.ccode = ccode;
			this.authCode = authCode;
			this.phone = phone;
			this.newPwd = newPwd;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// Arguments go in the order server, ccode, phone, new password, auth code, which
			// differs from the constructor's order.
			return HttpUtils.getInstance().resetPassword(server, ccode, phone, newPwd, authCode);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Cleared before the dialog is shown, so a failed attempt can be retried with another
			// tap.
			mAsyncTask = null;
			// Result codes outside the four listed cases show no dialog.
			switch (result) {
				case Contant.RESET_SUCCESS:
					showResetSuccess(getString(R.string.code_set_password_success), true);
					break;
				case Contant.RESET_AUTHCODE_ERROR:
					showResetSuccess(getString(R.string.code_invalid), false);
					break;
				case Contant.RESET_NO_USER:
					showResetSuccess(getString(R.string.user_is_not_here), false);
					break;
				case Contant.UNKNOW_SERROR:
					showResetSuccess(getString(R.string.unknown_error), false);
					break;
			}
		}
	}

	private void showResetSuccess(String sucess ,final boolean finishPage){
		new AlertDialog.Builder(SetPassWordActivity.this).setTitle(getString(R.string.prompt))
				.setMessage(sucess).setNegativeButton(getString(R.string.OK), (dialog, which) -> {
			// Success sets the custom result and closes the page; a failure only dismisses the
			// dialog and leaves the typed fields for a retry.
			if(finishPage){
				setResult(Contant.RESULT_RESET_PASSWORD_SUCCESS);
				finish();
			}else{
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key gives the same RESULT_OK as the back arrow, which lets the caller tell a
		// cancelled reset from a successful one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
