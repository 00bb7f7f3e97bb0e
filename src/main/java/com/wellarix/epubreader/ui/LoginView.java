/*
 * Builds a login form inside a RelativeLayout that must be hosted by HomeActivity. init inflates
 * the layout, binds the email and password fields, and wires the sign-in, forgot-password and
 * web-page listeners. Sign-in from the button or from the keyboard's Go action calls
 * ServiceManager.doSingIn and morphs the button into a spinner. The ServiceManager listener then
 * either fades in a yellow circle and opens the books screen, or restores the button and shows an
 * alert. animationIn plays the entry animation and installs the floating-hint focus behaviour, and
 * animationOut resets the form and fades the whole view out.
 */
package com.wellarix.epubreader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.wellarix.epubreader.Constants;
import com.wellarix.epubreader.HomeActivity;
import com.wellarix.epubreader.R;
import com.wellarix.epubreader.business.ServiceManager;
import com.wellarix.epubreader.utils.ResizeAnimation;

import java.util.Set;

public class LoginView extends RelativeLayout{

    /**
     * Bound in init, and bound again to the freshly inflated views after every configuration
     * change.
     */
    EditText email;
    EditText password;
    Context context;
    /**
     * Created anew on each init call; its listener is the only receiver of login results for this
     * view.
     */
    ServiceManager manager;
    /**
     * Its enabled state also acts as the guard against starting a second sign-in while one is
     * pending or while the forgot-password page is open.
     */
    public Button signInButton;
    /**
     * Holds the return of inflate with attachToRoot true, which is the root, this LoginView
     * itself, so hiding view hides the whole form.
     */
    View view;

    /**
     * Both constructors run init at once, so the context passed in must already be a HomeActivity.
     */
    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        init(context);
    }

    /**
     * This is the constructor used when the view is inflated from XML; it passes default style 0.
     */
    public LoginView(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        this.context =  context;

        init(context);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(view != null) {
            removeAllViews();
            view.invalidate();
        }
        init(context);
        animationIn();
    }

    /**
     * Must run before animationIn or animationOut, which look up the same ids and use
     * signInButton. The view lookups come first because every listener below captures them as
     * final locals.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null)
            view = inflater.inflate(R.layout.login_view, this, true);

        final ProgressBar bar = findViewById(R.id.login_progress_bar);
        signInButton = findViewById(R.id.sign_in_button);
        final TextView headerText = findViewById(R.id.login_header_text);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        final ImageView yellowCircleImage = findViewById(R.id.yellow_circle_image);
        Button forgetPasswordButton = findViewById(R.id.forget_pass_button);
        // Keyboard Go on the password field mirrors the button click, with the same empty check,
        // doSingIn call and button morph, and it also hides the soft keyboard. Returning true
        // consumes the action; any other action returns false so the default handling runs.
        this.password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO){
                    // A disabled button means a sign-in is pending or the forgot-password page is
                    // open, so Go is consumed with no effect.
                    if(!signInButton.isEnabled()){
                        return true;
                    }
                    // If either field is empty, for example an email is filled in but the password
                    // length is 0, the empty-form alert shows and false is returned below.
                    if(email.getText().length() == 0 || password.getText().length() == 0){
                        showError(getResources().getString(R.string.attention2), getResources().getString(R.string.sign_in_empty_form));
                    }
                    else {
                        signInButton.setEnabled(false);
                        manager.doSingIn(email.getText().toString(), password.getText().toString());

                        // Morphs the button using the sign_in_button_width and button_height
                        // dimensions over 500 ms.
                        ResizeAnimation widthAnim = new ResizeAnimation(signInButton);
                        widthAnim.setDuration(500);
                        widthAnim.setParams(getResources().getDimensionPixelSize(R.dimen.sign_in_button_width), getResources().getDimensionPixelSize(R.dimen.button_height));
                        widthAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                //disappear button text
                                signInButton.setText("");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //show spinner
                                bar.setVisibility(VISIBLE);
                                bar.setAlpha(0);
                                bar.animate().alpha(1).setDuration(100).start();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        signInButton.startAnimation(widthAnim);
                        // Hides the keyboard using the password field's window token, since that
                        // field holds focus when Go fires.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });

        // The login_header string is HTML; LinkMovementMethod makes its links tappable.
        headerText.setText(Html.fromHtml(getResources().getString(R.string.login_header)));
        headerText.setMovementMethod(LinkMovementMethod.getInstance());

        // This cast throws ClassCastException in any other activity. Every callback below captures
        // activity to reach the Espresso idling resource.
        final HomeActivity activity = (HomeActivity) getContext();
        manager = new ServiceManager(getContext());
        manager.setServiceManagerListener(new ServiceManager.ServiceManagerListener() {
            @Override
            public void onNoResult() {

            }

            @Override
            public void onLogin() {
                ((HomeActivity) getContext()).runOnUiThread(() -> {
                    // Only the button-click path increments the idling counter, so the decrement
                    // runs only while isIdleNow reports pending work.
                    if (!activity.espressoTestIdlingResource.isIdleNow()) {
                        activity.espressoTestIdlingResource.decrement();
                    }

                    yellowCircleImage.setVisibility(VISIBLE);
                    yellowCircleImage.animate().alpha(1).setDuration(200).start();
                    // The Handler is created inside runOnUiThread, so it posts to the main thread.
                    // Its 500 ms delay outlasts the 200 ms circle fade before the form is cleared
                    // and hidden and the books screen opens.
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        email.getText().clear();
                        password.getText().clear();
                        view.setVisibility(GONE);
                        // The home button holder is looked up on the activity, not inside this
                        // view, and is re-enabled before navigating.
                        LinearLayout homeLayout = ((HomeActivity) getContext()).findViewById(R.id.home_button_holder);
                        homeLayout.setEnabled(true);
                        ((HomeActivity) getContext()).startBooksActivity();
                    }, 500);
                });
            }

            @Override
            public void onLoaded(Set<String> myBookIds, Set<String> allBookIds) {
                // Stores only the user's own book ids, under userBookIds in the private
                // Preferences file; apply writes them asynchronously. Nothing is posted to the UI
                // thread here.
                SharedPreferences sharedPref = getContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putStringSet("userBookIds", myBookIds);
                editor.apply();
            }

            @Override
            public void onLoginError(String message) {
                ((HomeActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!activity.espressoTestIdlingResource.isIdleNow()) {
                            activity.espressoTestIdlingResource.decrement();
                        }


                        // Re-enabled first, so a retry is possible even while the restore
                        // animation runs.
                        signInButton.setEnabled(true);


                        // Stops the shrink animation if it is still running before the reverse
                        // resize starts.
                        signInButton.clearAnimation();
                        RelativeLayout.LayoutParams lp = (LayoutParams) signInButton.getLayoutParams();
                        ResizeAnimation widthAnim = new ResizeAnimation(signInButton);
                        widthAnim.setDuration(500);
                        // The reverse morph runs from the current layout height toward
                        // sign_in_button_width. Only when it ends are the label restored, the
                        // spinner hidden and the alert shown, so the alert appears over a settled
                        // button.
                        widthAnim.setParams(lp.height, getResources().getDimensionPixelSize(R.dimen.sign_in_button_width));
                        widthAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                signInButton.setText(getResources().getString(R.string.sign_in));
                                bar.clearAnimation();
                                bar.setVisibility(View.GONE);
                                showError(getResources().getString(R.string.attention2), message);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        signInButton.startAnimation(widthAnim);
                    }
                });
            }
        });

        // For non-empty input, the button is disabled and the idling counter incremented so tests
        // wait for the login callback. The request is then sent and the button morphed into the
        // spinner, as in the keyboard path.
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(email.getText().length() == 0 || password.getText().length() == 0){
                    showError(getResources().getString(R.string.attention2), getResources().getString(R.string.sign_in_empty_form));
                }
                else {

                    signInButton.setEnabled(false);
                    activity.espressoTestIdlingResource.increment();

                    manager.doSingIn(email.getText().toString(), password.getText().toString());

                    ResizeAnimation widthAnim = new ResizeAnimation(signInButton);
                    widthAnim.setDuration(500);
                    widthAnim.setParams(getResources().getDimensionPixelSize(R.dimen.sign_in_button_width), getResources().getDimensionPixelSize(R.dimen.button_height));
                    widthAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            //disappear button text
                            signInButton.setText("");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //show spinner
                            bar.setVisibility(VISIBLE);
                            bar.setAlpha(0);
                            bar.animate().alpha(1).setDuration(100).start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    signInButton.startAnimation(widthAnim);
                }
            }
        });

        // Overlay for the forgot-password page, kept GONE until the button is tapped; animationOut
        // also checks it.
        final RelativeLayout forgotPassHolder = findViewById(R.id.forgot_pass_web_view_holder);
        final WebView webView = findViewById(R.id.forgot_pass_web_view);
        final ProgressBar webViewProgressBar = findViewById(R.id.webView_progress_bar);


        forgetPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fades the overlay in from alpha 0 over 200 ms and starts loading the page. The
                // WebViewClient below shows the progress bar while the page loads.
                forgotPassHolder.setVisibility(VISIBLE);
                forgotPassHolder.setAlpha(0);
                forgotPassHolder.animate().alpha(1).setDuration(200).start();
                webView.loadUrl(Constants.kForgotPassUrl);

                final ActionBar actionBar = ((HomeActivity) getContext()).getSupportActionBar();

                // ORs in DISPLAY_SHOW_CUSTOM while keeping the other display options, so the close
                // image can appear in the action bar.
                actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

                ImageView cancelImageView = new ImageView(actionBar.getThemedContext());
                cancelImageView.setScaleType(ImageView.ScaleType.CENTER);
                cancelImageView.setImageResource(R.drawable.close);

                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                // This margin is set in raw pixels, as LayoutParams fields are, so its on-screen
                // size varies with screen density.
                layoutParams.rightMargin = 40;
                cancelImageView.setLayoutParams(layoutParams);
                actionBar.setCustomView(cancelImageView);
                // The tag lets the close button be found with findViewWithTag.
                cancelImageView.setTag("ForgotPassCloseButton");
                cancelImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                     // Closing hides the custom view, restores the home display and fades the
                     // overlay out over 200 ms; the two buttons are re-enabled only once the
                     // overlay is GONE.
                     actionBar.setDisplayShowCustomEnabled(false);
                     actionBar.setDisplayShowHomeEnabled(true);
                        forgotPassHolder.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                forgotPassHolder.setVisibility(GONE);
                                Button forget_pass_button = findViewById(R.id.forget_pass_button);
                                signInButton.setEnabled(true);
                                forget_pass_button.setEnabled(true);
                            }
                        }).start();
                    }
                });
                Button forget_pass_button = findViewById(R.id.forget_pass_button);
                // Both form buttons stay disabled while the page is open, which also makes
                // keyboard Go do nothing.
                signInButton.setEnabled(false);
                forget_pass_button.setEnabled(false);
            }
        });

        // These settings and the client are applied only outside the layout editor preview.
        if (!this.isInEditMode()) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // The page runs JavaScript, and HTTPS pages may not load HTTP content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // onPageStarted increments the idling count on every page start. Here the
                    // count is decremented only while something is pending, on every finish, since
                    // a later load cancels the 500 ms delayed fade and its end action.
                    if (!activity.espressoTestIdlingResource.isIdleNow()) {
                        activity.espressoTestIdlingResource.decrement();
                    }
                    // Reveals the web view with a 10 ms alpha tween after a 500 ms delay, then
                    // hides the spinner.
                    webView.animate().setDuration(10).alpha(1).setStartDelay(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            webViewProgressBar.setVisibility(GONE);
                        }
                    });
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each page start shows the spinner and the web view and increments the idling
                    // counter, to be matched by the guarded decrement in onPageFinished.
                    webViewProgressBar.setVisibility(VISIBLE);
                    webView.setVisibility(VISIBLE);
                    activity.espressoTestIdlingResource.increment();
                }
            });
        }
    }


    /**
     * Shows an Alert
     * @param title Title that the alert will show
     * @param message Text that will display the alert
     */
    public void showError( String title, String message){

        // Each call builds and shows a new dialog, so two errors in a row give two dialogs. OK
        // does nothing beyond the default dismiss, and setCancelable lets the back key close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Activates login view
     */
    public void animationIn(){

        // Lift for a floating hint: with a 30 px dimension, a focused hint ends at translationY
        // -30 at half scale.
        int formInputTargetY = getResources().getDimensionPixelSize(R.dimen.form_input_animation_target_y);
        final Button forget_pass_button = findViewById(R.id.forget_pass_button);
        final TextView headerText = findViewById(R.id.login_header_text);
        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);
        final TextView emailHint = findViewById(R.id.email_hint);
        final TextView passwordHint = findViewById(R.id.password_hint);

        // Every element starts invisible. The zero-duration moves below shift them down (header
        // +20, fields and hints +40), and they then rise to -20 and -40 while fading in, staggered
        // by 0, 100 and 150 ms.
        forget_pass_button.setAlpha(0);
        headerText.setAlpha(0);
        email.setAlpha(0);
        password.setAlpha(0);
        emailHint.setAlpha(0);
        passwordHint.setAlpha(0);

        headerText.animate().translationY(20).setDuration(0).start();
        password.animate().translationY(40).setDuration(0).start();
        email.animate().translationY(40).setDuration(0).start();
        emailHint.animate().translationY(40).setDuration(0).start();
        passwordHint.animate().translationY(40).setDuration(0).start();

        headerText.animate().alpha(1).translationY(-20).setDuration(250).setStartDelay(0).start();
        email.animate().alpha(1).translationY(-40).setDuration(230).setStartDelay(100).start();
        password.animate().alpha(1).translationY(-40).setDuration(230).setStartDelay(150).start();
        // Hints settle at half alpha as placeholder text. The password hint's end action below
        // follows the last of the field animations.
        emailHint.animate().alpha(0.5f).translationY(-40).setDuration(230).setStartDelay(100).start();

        // Pivot X sets the point the hints shrink toward when scaled to 0.5. The sw600 and hdpi
        // resource flags select 25 px; otherwise 45 px is used.
        if (getResources().getBoolean(R.bool.sw600) || getResources().getBoolean(R.bool.hdpi))
        {
            emailHint.setPivotX(25);
            passwordHint.setPivotX(25);
        }else {
            emailHint.setPivotX(45);
            passwordHint.setPivotX(45);
        }

        passwordHint.animate().alpha(0.5f).translationY(-40).setDuration(230).setStartDelay(150).withEndAction( new Runnable() {
            @Override
            public void run() {
                // A field that already had focus before the entry animation gets its hint floated
                // here, since no focus change will fire to do it.
                if (email.hasFocus()){emailHint.animate().alpha(1).scaleX(0.5f).scaleY(0.5f).translationY(-1  * formInputTargetY).setDuration(100).start();}
                if (password.hasFocus()){passwordHint.animate().alpha(1).scaleX(0.5f).scaleY(0.5f).translationY(-1 * formInputTargetY).setDuration(100).start();}
            }
        }).start();


        // The sign-in button pops from scale 0 to full size, starting 150 ms in.
        signInButton.animate().scaleX(0).scaleY(0).setDuration(0).setStartDelay(0).start();
        signInButton.animate().scaleX(1).scaleY(1).setDuration(230).setStartDelay(150).start();

        forget_pass_button.animate().alpha(1).setDuration(230).setStartDelay(300).start();
        // Each call installs new listeners that replace the previous ones. Gaining focus snaps the
        // hint back to its resting place and then floats it up after 5 ms. Losing focus drops it
        // back only when the field is empty, so typed text never sits under the placeholder.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    emailHint.animate().alpha(0.5f).scaleX(1).scaleY(1).translationY(-40).setDuration(0).start();
                    emailHint.animate().alpha(1).scaleX(0.5f).scaleY(0.5f).translationY(-1  * formInputTargetY).setDuration(100).setStartDelay(5).start();

                } else {

                    if (email.getText().length() == 0) {
                        emailHint.animate().alpha(0.5f).scaleX(1).scaleY(1).translationY(-40).setDuration(100).start();
                    }
                }
            }
        });

        // Applies the same floating-hint rule to the password field.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    passwordHint.animate().alpha(0.5f).scaleX(1).scaleY(1).translationY(-40).setDuration(0).start();
                    passwordHint.animate().alpha(1).scaleX(0.5f).scaleY(0.5f).translationY(-1 * formInputTargetY).setDuration(100).setStartDelay(5).start();

                } else {

                    if (password.getText().length() == 0) {
                        passwordHint.animate().alpha(0.5f).scaleX(1).scaleY(1).translationY(-40).setDuration(100).start();
                    }
                }
            }
        });
    }


    /**
     * Deactivates login view
     */
    public void  animationOut(){

        // If the forgot-password page is open, it is closed at once without the fade, and the
        // action bar and the forgot button are restored.
        RelativeLayout forgotPassHolder = findViewById(R.id.forgot_pass_web_view_holder);

        if(forgotPassHolder.getVisibility() != GONE){
            final ActionBar actionBar = ((HomeActivity) getContext()).getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            forgotPassHolder.setVisibility(GONE);
            Button forget_pass_button = findViewById(R.id.forget_pass_button);
            forget_pass_button.setEnabled(true);
        }

        // The button is re-enabled and morphed back toward sign_in_button_width from its current
        // height. When that ends, the label, spinner and yellow circle are reset.
        signInButton.setEnabled(true);


        signInButton.clearAnimation();
        final ImageView yellowCircleImage = findViewById(R.id.yellow_circle_image);
        // The circle drops to alpha 0 at once, so the next successful login can fade it in from 0
        // again.
        yellowCircleImage.animate().alpha(0).setDuration(0).start();
        final ProgressBar bar = findViewById(R.id.login_progress_bar);
        RelativeLayout.LayoutParams lp = (LayoutParams) signInButton.getLayoutParams();
        ResizeAnimation widthAnim = new ResizeAnimation(signInButton);
        widthAnim.setDuration(500);
        widthAnim.setParams(lp.height, getResources().getDimensionPixelSize(R.dimen.sign_in_button_width));
        widthAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                signInButton.setText("Sign In");
                bar.clearAnimation();
                bar.setVisibility(View.GONE);
                yellowCircleImage.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        signInButton.startAnimation(widthAnim);

        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);
        final TextView emailHint = findViewById(R.id.email_hint);
        final TextView passwordHint = findViewById(R.id.password_hint);
        // Fields are cleared and hints returned to their resting state, so the form is blank the
        // next time it is shown.
        email.getText().clear();
        password.getText().clear();
        emailHint.animate().alpha(0.5f).scaleX(1).scaleY(1).translationY(-40).setDuration(230).start();
        passwordHint.animate().alpha(0.5f).scaleX(1).scaleY(1).translationY(-40).setDuration(230).start();



        // Fades the whole LoginView to alpha 0 over 250 ms, then sets view, which is this
        // LoginView, to GONE.
        this.animate().alpha(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
            }
        }).start();
    }
}
