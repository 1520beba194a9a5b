/*
 * Signs in off the UI thread using the values in the given input fields, then posts the outcome to
 * the UI thread through LoginResultRunnable mode 0. Phone login sends the trimmed phone and pin.
 * Email login sends the trimmed email with the password as typed, and if that staff login yields a
 * Failure it retries the same credentials against the customer login endpoint. Both paths attach a
 * stored trusted-device token when it is present and not blank, and the remember flag goes to the
 * staff login and decides on customer success whether the email is remembered.
 */
package com.cyravel.app;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LoginTask implements Runnable {
  public final Button submitButton;

  /**
   * True reads phoneField and pinField, false reads emailField and passwordField; the other pair
   * is not read.
   */
  public final boolean phoneLogin;

  public final NativeStage6Activity activity;

  public final EditText phoneField;

  public final EditText pinField;

  public final boolean remember;

  public final EditText emailField;

  public final EditText passwordField;

  public final TextView statusView;

  public LoginTask(boolean phoneLogin, NativeStage6Activity nativeStage6Activity, EditText phoneField, EditText pinField, boolean remember, EditText emailField, EditText passwordField, Button submitButton, TextView statusView) {
    this.phoneLogin = phoneLogin;
    this.activity = nativeStage6Activity;
    this.phoneField = phoneField;
    this.pinField = pinField;
    this.remember = remember;
    this.emailField = emailField;
    this.passwordField = passwordField;
    this.submitButton = submitButton;
    this.statusView = statusView;
  }

  @Override
  public final void run() {
    try {
      String trustedToken = null;
      final NativeStage6Activity activity = this.activity;
      NativeLoginResult result;
      // The labeled block lets a customer success leave with break attempt, so the CustomerSuccess
      // is not overwritten by the Failure assignment that follows it.
      attempt: {
        if (this.phoneLogin) {
          NativeInventoryRepository repository = activity.repository;
          if (repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("repository");
            throw null;
          }
          String phone = this.phoneField.getText().toString();
          String pin = this.pinField.getText().toString();
          Intrinsics.checkNotNullParameter(phone, "phone");
          Intrinsics.checkNotNullParameter(pin, "pin");
          JSONObject request = new JSONObject().put("login_method", "phone")
              .put("phone", StringsKt.trim(phone).toString()).put("pin", StringsKt.trim(pin).toString())
              .put("device_name", "Healthdesk Android");
          // A blank stored token counts as absent, so trusted_device_token is added only when the
          // secure store holds a non-blank value.
          String storedToken = repository.secureStore.get("ubz.staff.trusted-device.current");
          if (storedToken != null && !StringsKt.isBlank(storedToken)) {
            trustedToken = storedToken;
          }
          if (trustedToken != null) {
            request.put("trusted_device_token", trustedToken);
          }
          Intrinsics.checkNotNull(request);
          result = repository.login(request, this.remember, "phone", StringsKt.trim(phone).toString());
        } else {
          NativeInventoryRepository repository = activity.repository;
          if (repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("repository");
            throw null;
          }
          String emailInput = this.emailField.getText().toString();
          String password = this.passwordField.getText().toString();
          Intrinsics.checkNotNullParameter(emailInput, "email");
          Intrinsics.checkNotNullParameter(password, "password");
          // Only the email is trimmed; the password is sent unchanged, spaces included. The
          // trimmed email is what both the staff login and the customer fallback use.
          String email = StringsKt.trim(emailInput).toString();
          JSONObject request = new JSONObject().put("login_method", "email").put("email", email)
              .put("password", password).put("device_name", "Healthdesk Android");
          NativeSecureStore secureStore = repository.secureStore;
          String storedToken = secureStore.get("ubz.staff.trusted-device.current");
          if (storedToken == null || StringsKt.isBlank(storedToken)) {
            storedToken = null;
          }
          if (storedToken != null) {
            request.put("trusted_device_token", storedToken);
          }
          Intrinsics.checkNotNull(request);
          result = repository.login(request, this.remember, "email", email);
          // Staff login failed: try the same credentials as a customer login.
          if (result instanceof NativeLoginResult.Failure) {
            try {
              // The customer request carries only email and password, with no device_name and no
              // trusted-device token.
              NativeInventoryRepository.HttpResult response = NativeInventoryRepository.sendHttpRequest("POST",
                  "/api/v1/customer/auth/login",
                  new JSONObject().put("email", email).put("password", password).toString(), null, null);
              String body = response.body;
              // An empty or whitespace body is parsed as "{}", so it ends in a Failure with the
              // default message instead of a parse error. A non-JSON body still throws and lands
              // in the catch below.
              String json = StringsKt.isBlank(body) ? "{}" : body;
              JSONObject responseJson = new JSONObject(json);
              int code = response.code;
              // Success needs both a 2xx code and a non-blank token. For example, a 200 reply
              // without a token field falls through to the Failure built by readErrorMessage.
              if (200 <= code && code < 300) {
                String token = responseJson.optString("token");
                Intrinsics.checkNotNullExpressionValue(token, "optString(...)");
                if (!StringsKt.isBlank(token)) {
                  String session = responseJson.toString();
                  Intrinsics.checkNotNullExpressionValue(session, "toString(...)");
                  // The whole response object is stored as the customer session, not only the
                  // token.
                  secureStore.put("ubz.customer.session.current", session);
                  secureStore.setRememberDevice(this.remember);
                  if (this.remember) {
                    secureStore.rememberLogin("email", email);
                  }
                  result = new NativeLoginResult.CustomerSuccess(responseJson);
                  break attempt;
                }
              }
              result = new NativeLoginResult.Failure(NativeInventoryRepository.readErrorMessage("Login failed. Please check your credentials.", responseJson));
            } catch (Throwable error) {
              String message = error.getMessage();
              result = new NativeLoginResult.Failure(message == null ? "Unable to connect securely." : message);
            }
          }
        }
      }
      activity.runOnUiThread(new LoginResultRunnable(this.submitButton, result, activity, this.statusView, 0));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
