/*
 * Builds the settings screen of a fragment. onCreateView inflates the layout and setEvents wires
 * each row to an activity, a dialog or an action, hiding logout and the user name when
 * ProfileManager reports no login mode. The temperature unit lives in the static isCelsius: it is
 * loaded from the JSON config store each time the view is built and written back by showSelectView
 * when the user picks a unit. checkUpdateTask runs one update check at a time in an AsyncTask, and
 * its onPreExecute and onPostExecute share the check row and the pd spinner. onResume fills in the
 * user name, and onDestroy cancels a running check and its spinner.
 */
package com.melsatra.fragmet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.AboutActivity;
import com.melsatra.AgreementActivity;
import com.melsatra.ChangePasswordActivity;
import com.melsatra.PartnersActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetClientUpdateResponse;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment {

  private TextView more_username;

  /**
   * Holds the running update check, if any. A task cancelled with cancel(true) does not run
   * onPostExecute, so only the newest check reports a result.
   */
  private AsyncTask<Void, Void, Boolean> checkUpdateTask = null;
  /**
   * The version-check row. It is disabled while a check runs, so taps cannot start overlapping
   * checks.
   */
  private View                           check;
  /**
   * Spinner for a running check. It is created in onPreExecute and closed by onPostExecute, by the
   * next checkUpdateTask call or by onDestroy.
   */
  private ProgressDialog                 pd = null;
  /**
   * Key under which the temperature choice is kept in the JSON config store.
   */
  public static final String TEMP_UNIT_IS_CELSIUS = "isCelsius";
  /**
   * Static, so every instance and every showSelectView caller share one value. It is stored in the
   * config and read back when the view is built.
   */
  private static      boolean          isCelsius   = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passing false lets the fragment manager attach the view; container only supplies layout
    // params.
    View view = inflater.inflate(R.layout.more_main_new_layout, container, false);
    // Must be set before setEvents, which hides it outside login mode, and before onResume, which
    // writes the user name into it.
    more_username = (TextView) view.findViewById(R.id.more_username_id);
    setEvents(view);
    return view;
  }

  public void setEvents(View view) {
    TextView backButton = (TextView) view.findViewById(R.id.navbar_back_button_tv);
    TextView nextButton = (TextView) view.findViewById(R.id.navbar_next_button_tv);
    // The shared nav bar's back and next buttons have no use on this screen.
    backButton.setVisibility(View.INVISIBLE);
    nextButton.setVisibility(View.INVISIBLE);
    View partners = view.findViewById(R.id.more_partners_rl);
    View logout = view.findViewById(R.id.more_logout_rl);
    View about = view.findViewById(R.id.more_about_rl);
    View agreement = view.findViewById(R.id.more_agreement_rl);
    View more_repassword = view.findViewById(R.id.more_repassword_rl);
    final TextView changepassword_str = (TextView) view.findViewById(R.id.changepassword_str);

    // Outside login mode the password row becomes a login entry: its label switches here, and its
    // click handler below sends the user to login.
    if (!ProfileManager.getInstance().isLoginMode()) {
      logout.setVisibility(View.GONE);
      changepassword_str.setText(getActivity().getString(com.melsatra.netviewalibs.R.string.button_login_str));
      more_username.setVisibility(View.GONE);
    }
    partners.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), PartnersActivity.class);
        startActivity(i);
      }
    });
    logout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.util_info_alert_title_str)
            .setMessage(com.melsatra.netviewalibs.R.string.more_logout_warning_str)
            .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                NetViewApp.app.logout(getActivity(), false);
                dialog.dismiss();
              }
            })
            .setNegativeButton(com.melsatra.netviewalibs.R.string.cancel_str, null)
            .show();
      }
    });
    about.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        getActivity().startActivity(intent);
      }
    });
    agreement.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), AgreementActivity.class);
        getActivity().startActivity(intent);
      }
    });
    more_repassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Login mode is checked again at click time rather than taken from setup.
        if (ProfileManager.getInstance().isLoginMode()) {
          Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
          startActivityForResult(intent, 18);
        }
        else {
          MyCamFragment.gotoLogin(getActivity());
        }
      }
    });
    check = view.findViewById(R.id.more_version_check_rl);
    check.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        checkUpdateTask();
      }
    });
    final TextView versionTextView = (TextView) view.findViewById(R.id.more_version_id);
    // Shows the installed version name, while the update check compares numeric version codes.
    versionTextView.setText(NVBusinessUtilA.getAppVersionName(getActivity()));
    View more_manual =  view.findViewById(R.id.more_manual_rl);
    more_manual.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    View more_faq =  view.findViewById(R.id.more_faq_rl);
    more_faq.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    final TextView temp = (TextView) view.findViewById(R.id.more_temp_unit_pre_tv);
    View tempUnit = view.findViewById(R.id.more_temp_unit_rl);
    // The whole row and the label itself both open the same picker.
    tempUnit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSelectView(getActivity(), temp);
      }
    });
    // The label is built from the stored choice each time the view is created.
    try {
      // optBoolean falls back to true, so Celsius is the default when the key was never saved. On
      // a JSONException the static value keeps whatever it held before.
      isCelsius = NVBusinessUtilA.getConfigKVDB(getActivity()).optBoolean(TEMP_UNIT_IS_CELSIUS, true);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // With isCelsius true the label reads the prefix string, a space and then the Celsius string;
    // with false it ends in the Fahrenheit string.
    if(isCelsius) {
      temp.setText(getString(com.melsatra.netviewalibs.R.string.more_temp_unit_pre) + " " + getString(com.melsatra.netviewalibs.R.string.more_temp_unit_c));
    }
    else {
      temp.setText(getString(com.melsatra.netviewalibs.R.string.more_temp_unit_pre) + " " + getString(com.melsatra.netviewalibs.R.string.more_temp_unit_f));
    }
    temp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSelectView(getActivity(), temp);
      }
    });
  }

  /**
   * Static so that any caller with an activity and a label can open the picker. The activity
   * supplies the strings, the tempunit array and the config store.
   */
  public static void showSelectView(final Activity activity, final TextView textView) {
    new AlertDialog.Builder(activity)
        .setTitle(activity.getString(com.melsatra.netviewalibs.R.string.more_temp_unit_pre))
        .setItems(activity.getResources().getStringArray(R.array.tempunit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Index 0 of the tempunit array is taken as Celsius and any other index as
              // Fahrenheit, so the array's order must match this mapping.
              if(which == 0) {
                isCelsius = true;
                textView.setText(activity.getString(com.melsatra.netviewalibs.R.string.more_temp_unit_pre) + " " + activity.getString(com.melsatra.netviewalibs.R.string.more_temp_unit_c));
              }
              else {
                isCelsius = false;
                textView.setText(activity.getString(com.melsatra.netviewalibs.R.string.more_temp_unit_pre) + " " + activity.getString(com.melsatra.netviewalibs.R.string.more_temp_unit_f));
              }
              // Saves by reading the whole config, putting the key and saving the object back,
              // which keeps the other keys. If this throws, the label and the static value have
              // already changed but the stored value has not.
              try {
                JSONObject configKVDB = NVBusinessUtilA.getConfigKVDB(activity);
                configKVDB = configKVDB.put(TEMP_UNIT_IS_CELSIUS, isCelsius);
                NVBusinessUtilA.saveConfigKVDB(configKVDB, activity);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        )
        .setNegativeButton(
            activity.getString(com.melsatra.netviewalibs.R.string.cancel_str),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
        .show();
  }

  public void checkUpdateTask() {
    // Any earlier check is cancelled first, so its onPostExecute cannot close the new spinner or
    // show a stale result.
    if (checkUpdateTask != null) {
      checkUpdateTask.cancel(true);
      checkUpdateTask = null;
    }

    // Closes a spinner left by the earlier task, because the new task creates its own in
    // onPreExecute. Any error while closing is ignored.
    try {
      if(pd != null && pd.isShowing()) {
        pd.cancel();
        pd = null;
      }
    }
    catch (Exception e) {
    }

    checkUpdateTask = new AsyncTask<Void, Void, Boolean>() {
      // Written on the background thread and read on the main thread in onPostExecute. AsyncTask
      // makes the background write visible to onPostExecute.
      NVRestAPIGetClientUpdateResponse response;

      @Override
      protected void onPreExecute() {
        check.setEnabled(false);
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getActivity().getResources().getString(R.string.pd_message_loading_str));
        // Back and outside touches cannot dismiss the spinner, so it stays until onPostExecute or
        // a later cancel closes it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
      }

      @Override
      protected Boolean doInBackground(Void... params) {
        try {
          response = NVRestFactory.getRestClient().getClientUpdate();
        }
        catch (NVAPIException e) {
          e.printStackTrace();
        }
        // response stays null when getClientUpdate throws, so a false result is ambiguous.
        // onPostExecute therefore checks response, not result, to tell a failed request apart.
        if (response == null) {
          return false;
        } else {
          // The result is true only if the server code is strictly higher. For example, server 12
          // against local 11 gives true, while 11 against 11, or any lower server code, gives
          // false.
          int vcode = response.clientVersion.vcode;
          int localApp = NVBusinessUtilA.getAppVersionCode(getActivity());
          return vcode > localApp;
        }
      }

      @Override
      protected void onPostExecute(final Boolean result) {
        check.setEnabled(true);
        if(pd != null && pd.isShowing()) {
          pd.cancel();
          pd = null;
        }
        // There are three outcomes: with no response the user sees a request error, with false a
        // message saying the app is up to date, and with true the update dialog.
        if (response == null) {
          NVBusinessUtilA.getNoticeAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.local_err_invalid_requestmaker, getActivity()).show();
        } else {
          if (!result) {
            NVBusinessUtilA.getNoticeAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.more_version_latest, getActivity()).show();
            return;
          } else {
            // Not cancelable by back or outside touches, so the user must pick browser, store or
            // cancel.
            new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(com.melsatra.netviewalibs.R.string.ok_alert_title)
            .setMessage(com.melsatra.netviewalibs.R.string.more_update_notice)
            .setPositiveButton(com.melsatra.netviewalibs.R.string.more_update_browser,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // The browser option opens a download URL read from the app's resources.
                    Uri uri = Uri.parse(getString(R.string.more_app_down_url));
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                  }
                })
            .setNeutralButton(com.melsatra.netviewalibs.R.string.more_update_googleplay,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // If no installed app handles the market link, startActivity throws
                    // ActivityNotFoundException and the catch shows a toast instead.
                    try {
                      // 启动GooglePlay特定应用
                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                          + getActivity().getPackageName())));
                    } catch (Exception e) {
                      Toast.makeText(getActivity(),
                          com.melsatra.netviewalibs.R.string.more_gplay_available,
                          Toast.LENGTH_LONG).show();
                      e.printStackTrace();
                    }
                  }
                })
            .setNegativeButton(com.melsatra.netviewalibs.R.string.cancel_str, null)
            .show();
          }
        }
      }
    };
    checkUpdateTask.execute();
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // The name is written only in login mode, matching setEvents, which hides the field
      // otherwise. If loading the credential fails, the error is logged and the field keeps its
      // earlier text.
      if(ProfileManager.getInstance().isLoginMode()) {
        more_username.setText(getResources().getString(com.melsatra.netviewalibs.R.string.more_username_pre_str) + NVRestFactory.getKeyManager().loadUserCredential().username);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The check reads and shows on this fragment's activity, which is going: stop it and drop its
    // spinner.
    if (checkUpdateTask != null) {
      checkUpdateTask.cancel(true);
    }
    if(pd != null && pd.isShowing()) {
      pd.cancel();
    }
  }
}
