/*
 * Changes the signed-in user's password in one of two ways: with an SMS code sent to the number in
 * the account field (type 1), or with the current password (any other type). While the SMS button
 * counts down, a Timer posts message 1 to uiHandler once a second. Only the handler updates the
 * button and stops the timer at zero, and countingDown and secondsLeft are shared between the
 * click handler and uiHandler. Both change paths show a progress dialog and call UserSession
 * asynchronously; on success they store the new password and finish with RESULT_OK.
 * startIfFirstRun and onCreate apply the same first-run test, and onCreate shows the notice only
 * when it passes.
 */
package com.bellarix.UI.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.ReqChangePasswordWithSmscode;
import com.bellarix.UI.server.bean.user.ReqGetSmscode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithOldcode;
import com.bellarix.UI.server.bean.user.RspChangePasswordWithSmsCode;
import com.bellarix.UI.server.bean.user.RspGetSmscode;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.util.AccountManager;
import com.bellarix.UI.util.DeviceInfo;
import com.xlt.bbg.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private int lastFragmentId = 0;
    private View noticeView = null;
    private LinearLayout phoneLayout = null;
    private TextView smsCodeButton = null;
    private EditText accountInput = null;
    private EditText smsCodeInput = null;
    private EditText newPasswordInput = null;
    private EditText confirmPasswordInput = null;
    private Button changeButton = null;
    
    // fun: get sms code
    private boolean countingDown = false;
    private int secondsLeft = 60;

    /**
     * 1 selects the SMS-code flow; any other value reuses the code field for the old password.
     */
    private int changeType = 1;


    public Timer countdownTimer = null;
    public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 1:
    			// Ticks that arrive after the countdown has stopped are ignored. Example:
    			// secondsLeft starts at 60, the first tick makes it 59, and the 60th tick makes it
    			// 0, which restores the button and cancels the timer.
    			if( countingDown ){
    				secondsLeft --;
    			
	    			if (secondsLeft <= 0) {
	    				smsCodeButton.setBackgroundResource(R.drawable.btn_yellow_bg);
	    				smsCodeButton.setText(R.string.change_password_get_sms_code);
	    				// Cancelling and nulling here leaves onDestroy nothing to cancel, and the
	    				// next press creates a fresh Timer.
	    				countdownTimer.cancel();
	    				countdownTimer = null;
	    				countingDown = false;
	    			}
	    			else {
	    				smsCodeButton.setText(secondsLeft + getString(R.string.change_password_last_time));
	    			}
    			}
    			break;
			default:
				
				break;
			}
			super.handleMessage(msg);
		}
    };
    
    public static void startIfFirstRun(Context ctx) {
        // First run means two things hold: the session password equals a fixed literal, and
        // AccountManager reports a first run for the key "1stRun" plus the username. Only then is
        // the screen opened, in SMS mode.
        boolean bFirstRun = UserSession.getPassword().equals("123456") && AccountManager.getInstance().isFirstRun("1stRun"+UserSession.getUsername());
    	if ( bFirstRun ) {
        	Intent i = new Intent(ctx, ChangePasswordActivity.class);
        	i.putExtra("type", 1);
        	ctx.startActivity(i);
    	}
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password);
        super.onCreate(savedInstanceState);
        
        // retrieve args
        Intent i = getIntent();
        if (i != null) {
        	changeType = i.getIntExtra("type", 1);
        }
        
        noticeView = findViewById(R.id.llNotice);
        phoneLayout = (LinearLayout)findViewById(R.id.llPhonenumber);
        smsCodeButton = (TextView)findViewById(R.id.tvGetsmscode);
        smsCodeButton.setOnClickListener(this);
        changeButton = (Button)findViewById(R.id.btChangePassword);
        changeButton.setOnClickListener(this);
        
        accountInput = (EditText)findViewById(R.id.tvAccount);
        smsCodeInput = (EditText)findViewById(R.id.etSmscode);
        newPasswordInput = (EditText)findViewById(R.id.etNewPassword);
        confirmPasswordInput = (EditText)findViewById(R.id.etConfirmPassword);
        
        if( changeType == 1 ) {
            // Same test as startIfFirstRun; when it passes, the notice is shown and markFirstRun
            // is called with the same key that isFirstRun was checked with.
            boolean bFirstRun = UserSession.getPassword().equals("123456") && AccountManager.getInstance().isFirstRun("1stRun"+UserSession.getUsername());
            if ( bFirstRun ) {
            	noticeView.setVisibility(View.VISIBLE);
            	AccountManager.getInstance().markFirstRun("1stRun"+UserSession.getUsername());
            }
            else {
            	noticeView.setVisibility(View.GONE);
            }
        }
        else {
            // the code field takes the old password; the phone row and its SMS button have no use
            phoneLayout.setVisibility(View.GONE);
            smsCodeInput.setHint(R.string.change_password_old_password);
            smsCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The account field is prefilled with the session username; in SMS mode its trimmed text
        // is what the phone-number check and both SMS requests use.
        accountInput.setText(UserSession.getUsername());
        
    }
    
    @Override
    public void onDestroy(){
    	
        //cancel the countdown timer if it exists
    	if ( countdownTimer != null ) {
    		countdownTimer.cancel();
    	}
    	countdownTimer = null;
    	
        super.onDestroy();
    }
    
    public void onEventMainThread(final FeedsListEvent event) {
        Log.i("test", Integer.toString(event.feedsList.size()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastFragmentId", lastFragmentId);
        Log.i("test", "onSaveInstanceState");
    }


	@Override
	public void onClick(View v) {
		// All four fields are read and trimmed on every click, whichever view was pressed.
		String phoneNumber = accountInput.getText().toString().trim();
		String smsCode = smsCodeInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		String confirmPassword = confirmPasswordInput.getText().toString().trim();
		
    	if (v.getId() == R.id.tvGetsmscode ) {
        	//get sms code
    		String account = accountInput.getText().toString().trim();
    		// An invalid number only shows a toast; the countdown is not started and no request is
    		// sent.
    		if( !DeviceInfo.isValidPhoneNumber(account )) {
    			Toast.makeText(ChangePasswordActivity.this, R.string.change_password_please_input_phone_number, Toast.LENGTH_LONG).show();
    		}
    		else if ( !countingDown ){
        		
        		//insert countdown control
        		secondsLeft = 60;
				smsCodeButton.setBackgroundResource(R.drawable.btn_gray_bg);
				smsCodeButton.setTextColor(getResources().getColor(R.color.text_sub));
				smsCodeButton.setText(secondsLeft + getString(R.string.change_password_last_time));
        		countingDown = true;
        		// The timer must exist before startCountdown, which schedules ticks on it.
        		countdownTimer = new Timer();
        		startCountdown();
                
                // The countdown starts before the request and keeps running when the server
                // returns an error; an error only produces a toast.
                UserSession.getSmsCode(new ReqGetSmscode(account), new ResponseCallback(){

                    @Override
                    public void onResponse(Object response, ServerError2 error) {
                        onGetSmsCode((RspGetSmscode)response, error);
                    }
                    public void onGetSmsCode(RspGetSmscode result, ServerError2 error) {
                        if ( error != null ){
                            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        		
        		
    		}
        	
        }
    	else if (v.getId() == R.id.btChangePassword ) {
        	//change password
        	
        	if ( !newPassword.equals(confirmPassword)) {
    			Toast.makeText(ChangePasswordActivity.this, R.string.change_password_confirm_password_not_equals, Toast.LENGTH_LONG).show();
        	}
        	else if ( newPassword.length() < 6 ) {
    			Toast.makeText(ChangePasswordActivity.this, R.string.change_password_please_input_password, Toast.LENGTH_LONG).show();
            }
        	else if (changeType == 1 ) {
            	// Codes shorter than four characters are rejected here without contacting the
            	// server.
            	if ( smsCode.length() < 4 ) {
        			Toast.makeText(ChangePasswordActivity.this, R.string.change_password_please_input_sms_code, Toast.LENGTH_LONG).show();
            	}
            	else {
            		//send request to server
            		showProgress(R.string.change_password_changing);
            		// The request carries the account text as the phone number, plus the code and
            		// both password fields.
            		UserSession.changePasswordWithSmsCode(new ReqChangePasswordWithSmscode(phoneNumber, smsCode, newPassword, confirmPassword), new ResponseCallback(){

						@Override
						public void onResponse(Object response,
								ServerError2 error) {
							onChangePasswordWithSmsCode((RspChangePasswordWithSmsCode)response, error);
						}
						
						public void onChangePasswordWithSmsCode(RspChangePasswordWithSmsCode response, ServerError2 error) {
							if ( error == null ){
								dismissProgress();
								saveAndFinish();
							}
							else {
								 Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
								 dismissProgress();
							}
						}
            		});
            	}
            }
            else {
        		//send request to server
        		showProgress(R.string.change_password_changing);
        		// In this mode smsCode holds the old password typed into the repurposed code
        		// field, and it gets no length check before sending.
        		UserSession.changePasswordWithOldCode(new ReqChangePasswordWithOldcode(smsCode, newPassword), new ResponseCallback(){

					@Override
					public void onResponse(Object response,
							ServerError2 error) {
						onChangePasswordWithOldCode((RspChangePasswordWithOldcode)response, error);
					}
					
					public void onChangePasswordWithOldCode(RspChangePasswordWithOldcode response, ServerError2 error) {
						if ( error == null ){
							dismissProgress();
							saveAndFinish();
						}
						else {
							 Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
							 dismissProgress();
						}
					}
        		});
            }
        }
	}
	
	// ticks the countdown handler once per second
	public void startCountdown(){
		// With no initial delay the first tick fires at once, so the displayed 60 turns to 59
		// immediately rather than after a second.
		countdownTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The TimerTask runs on the Timer's background thread, so it only posts message 1
				// and leaves every view change to uiHandler on the main thread.
				uiHandler.sendEmptyMessage(1);
			}
		}, 0L, 1000L);
	}


	
	private void saveAndFinish() {
        //save password
        UserSession.setPassword(newPasswordInput.getText().toString().trim());
        
        //finish
        Intent resultIntent = new Intent();
        // The result intent carries no extras; callers can only read RESULT_OK.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
	protected int getTitleResId() {
		return R.string.change_password;
	}
}
