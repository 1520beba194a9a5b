/*
 * Reads the registration form, posts it as a JSON body to the customer register endpoint, and
 * turns the HTTP reply into a NativeLoginResult. The network call runs on whatever thread executes
 * run(). The result is then handed to the activity's UI thread through a LoginResultRunnable,
 * which also receives the submit button and the status text. On a 2xx reply with a non-blank
 * token, the whole response JSON becomes the stored customer session and the remember-device
 * choice is written to the repository's secure store. Every failure path, thrown exceptions
 * included, still ends in that UI post.
 */
package com.cyravel.app;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import kotlin.text.StringsKt;

// Registers a customer account in the background and posts the outcome to the UI thread.
public final class CustomerRegisterRunnable implements Runnable {

    /**
     * Owning screen, which supplies the repository and the UI thread the result is posted to.
     */
    public final NativeStage6Activity activity;

    public final EditText firstNameInput;

    public final EditText lastNameInput;

    public final EditText emailInput;

    public final EditText phoneInput;

    public final EditText passwordInput;

    public final EditText passwordConfirmationInput;

    public final CheckBox rememberCheckBox;

    public final Button submitButton;

    public final TextView statusText;

    public CustomerRegisterRunnable(NativeStage6Activity nativeStage6Activity, EditText firstNameInput, EditText lastNameInput, EditText emailInput, EditText phoneInput, EditText passwordInput, EditText passwordConfirmationInput, CheckBox rememberCheckBox, Button submitButton, TextView statusText) {
        this.activity = nativeStage6Activity;
        this.firstNameInput = firstNameInput;
        this.lastNameInput = lastNameInput;
        this.emailInput = emailInput;
        this.phoneInput = phoneInput;
        this.passwordInput = passwordInput;
        this.passwordConfirmationInput = passwordConfirmationInput;
        this.rememberCheckBox = rememberCheckBox;
        this.submitButton = submitButton;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        NativeStage6Activity nativeStage6Activity = this.activity;
        NativeInventoryRepository nativeInventoryRepository = nativeStage6Activity.repository;
        // Field values are read once up front. Trimming happens only while building the payload,
        // and the password pair is sent untrimmed.
        String firstName = this.firstNameInput.getText().toString();
        String lastName = this.lastNameInput.getText().toString();
        String email = this.emailInput.getText().toString();
        String phone = this.phoneInput.getText().toString();
        String password = this.passwordInput.getText().toString();
        String passwordConfirmation = this.passwordConfirmationInput.getText().toString();
        boolean remember = this.rememberCheckBox.isChecked();
        // Fallback text for a thrown error that has no message of its own.
        String defaultError = "Unable to create customer account.";
        NativeSecureStore secureStore = nativeInventoryRepository.secureStore;
        NativeLoginResult result;
        try {
            // The same trimmed email goes into the payload and into the remembered login below, so
            // both always match.
            String trimmedEmail = StringsKt.trim(email).toString();
            // Blank optional fields are sent as JSON null.
            JSONObject payload = new JSONObject().put("first_name", StringsKt.trim(firstName).toString()).put("last_name", lastName != null ? StringsKt.isBlank(StringsKt.trim(lastName).toString()) ? JSONObject.NULL : StringsKt.trim(lastName).toString() : JSONObject.NULL).put("email", trimmedEmail).put("phone", phone != null ? StringsKt.isBlank(StringsKt.trim(phone).toString()) ? JSONObject.NULL : StringsKt.trim(phone).toString() : JSONObject.NULL).put("password", password).put("password_confirmation", passwordConfirmation).put("preferred_experience", "personal_health");
            NativeInventoryRepository.HttpResult httpResult = NativeInventoryRepository.sendHttpRequest("POST", "/api/v1/customer/auth/register", payload.toString(), null, null);
            String body = httpResult.body;
            // An empty reply body is replaced by an empty object so the JSON parse below does not
            // throw; a 2xx reply with no body then fails on the missing token instead.
            if (StringsKt.isBlank(body)) {
                body = "{}";
            }
            JSONObject response = new JSONObject(body);
            int code = httpResult.code;
            // Only codes 200 to 299 can succeed. A 2xx reply without a non-blank token is still a
            // failure, with its message read from the response.
            if (200 <= code && code < 300) {
                String token = response.optString("token");
                if (!StringsKt.isBlank(token)) {
                    String session = response.toString();
                    // The full response JSON, not just the token, is stored as the current
                    // session.
                    secureStore.put("ubz.customer.session.current", session);
                    // The remember flag is written on every success, so an unchecked box
                    // overwrites an earlier true. The email is stored only when the box is
                    // checked.
                    secureStore.setRememberDevice(remember);
                    if (remember) {
                        secureStore.rememberLogin("email", trimmedEmail);
                    }
                    result = new NativeLoginResult.CustomerSuccess(response);
                } else {
                    result = new NativeLoginResult.Failure(NativeInventoryRepository.readErrorMessage("Unable to create customer account.", response));
                }
            } else {
                result = new NativeLoginResult.Failure(NativeInventoryRepository.readErrorMessage("Unable to create customer account.", response));
            }
        } catch (Throwable error) {
            String message = error.getMessage();
            result = new NativeLoginResult.Failure(message != null ? message : defaultError);
        }
        // Posted in every case, so the UI gets a result even after an exception.
        nativeStage6Activity.runOnUiThread(new LoginResultRunnable(this.submitButton, result, nativeStage6Activity, this.statusText, 1));
    }
}
