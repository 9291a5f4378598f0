/*
 * Lets the user change a password. The form checks the three fields on the UI thread. An AsyncTask
 * then sends the old and new password to the server named in the launching intent, and a dialog
 * reports the outcome. The activity returns RESULT_OK by default and
 * Contant.RESULT_CHANGE_PASSWORD_SUCCESS only after the user confirms the success dialog, so the
 * caller can tell a completed change from a plain exit.
 */
package com.pridelix.schoolbus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.ScreenUtil;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Server address from the "change_password_server" extra, handed unchanged to the request
     * task.
     */
    private String mServer;
    private EditText mOldPwd,mNewPwd,mVerifyPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        setContentView(R.layout.activity_change_password);
        mServer = getIntent().getStringExtra("change_password_server");

        ImageView mBack = findViewById(R.id.change_password_back);
        mOldPwd = findViewById(R.id.change_password_old_et);
        mNewPwd = findViewById(R.id.change_password_new_et);
        mVerifyPwd = findViewById(R.id.change_password_verify_et);
        LinearLayout changePwdBtn = findViewById(R.id.change_password_btn);

        // This default result means leaving by the back arrow or the system back button reports
        // RESULT_OK; only the success dialog replaces it.
        setResult(RESULT_OK);

        mBack.setOnClickListener(v -> finish());

        changePwdBtn.setOnClickListener(v -> changePwd());

    }

    /**
     * Every check runs before anything is sent. Each failing check sets an error and moves
     * focusView, so the last failing field gets focus, and no request starts while cancel is true.
     */
    private void changePwd() {
        String  oldPwd = mOldPwd.getText().toString();
        String newPwd = mNewPwd.getText().toString();
        String verifyPwd =  mVerifyPwd.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(oldPwd)) {
            mOldPwd.setError(getString(R.string.error_null_password));
            focusView = mOldPwd;
            cancel = true;
        }

        if (TextUtils.isEmpty(newPwd)) {
            mNewPwd.setError(getString(R.string.error_null_password));
            focusView = mNewPwd;
            cancel = true;
        }

        // An empty new password also fails this length check, so its empty-field error is replaced
        // by the length message. The match with the confirmation is tested only when the length
        // passes, e.g. "abc123" against "abc124" gives the not-same error.
        if (!isPasswordValid(newPwd)) {
            mNewPwd.setError(getString(R.string.error_short_legth_password));
            focusView = mNewPwd;
            cancel = true;
        } else if (!newPwd.equals(verifyPwd)) {
            mNewPwd.setError(getString(R.string.error_set_password_not_same));
            focusView = mNewPwd;
            cancel = true;

        }

        if (cancel) {
            focusView.requestFocus();
        }else{
            new ChangePaswwordAsyncTask(mServer,oldPwd,newPwd).execute();
        }

    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * Sends the change request off the UI thread; each button press that passes validation starts
     * a new task.
     */
    public class ChangePaswwordAsyncTask extends AsyncTask<Void,Void,Boolean>{


        private String server;
        private String oldpwd;
        private String newpwd;



        public ChangePaswwordAsyncTask(String server, String oldpwd, String newpwd) {
            this.server = server;
            this.oldpwd = oldpwd;
            this.newpwd = newpwd;

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return HttpUtils.getInstance().changePassword(server,oldpwd,newpwd);
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            super.onPostExecute(changed);

            // A true result shows the success dialog, a false one the failure dialog.
            if (changed){
                showChangeSuccess();
            }else{
                showChangeFailed();
            }
        }
    }

    /**
     * Confirming sets the success result code before finishing, so the caller sees it instead of
     * the RESULT_OK set in onCreate.
     */
    private void showChangeSuccess() {
        new AlertDialog.Builder(ChangePasswordActivity.this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.change_password_success))
                .setNegativeButton(getString(R.string.OK), (dialogInterface, i) -> {
                    setResult(Contant.RESULT_CHANGE_PASSWORD_SUCCESS);
                    finish();
                })
                .show();
    }

    /**
     * Only dismisses the dialog and leaves the form filled, so the user can correct it and retry.
     */
    private void showChangeFailed() {
        new AlertDialog.Builder(ChangePasswordActivity.this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.change_password_failed))
                .setNegativeButton(getString(R.string.OK), (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

}
