/*
 * Hosts the main browse fragment, giving it the first chance at back and key presses, and asks for
 * external storage read and write permissions. The launching intent may carry an "openFolder" File
 * and a "searchType" int. When neither is given they stay null and -1, and then back asks the user
 * to confirm exit. A denied permission result shows a dialog: OK asks again and Cancel finishes
 * the activity, and each logs the choice.
 */
package com.drabeza.tvexplorer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;

import unnamed.ActivityLogger;
import unnamed.PermissionUtils;
import unnamed.ExitConfirm;

public class MainActivity extends Activity {

  private MainFragment mainFragment;
  private File openFolder = null;
  private static final String[] PERMISSIONS = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
  /**
   * -1 stands for no search type given in the intent.
   */
  private int searchType = -1;

  public File getOpenFolder() {
    return openFolder;
  }

  public int getSearchType() {
    return searchType;
  }

  @Override
  public void onBackPressed() {
    // A true result means the fragment handled back itself.
    if (mainFragment.goBack()) return;
    // Only this top-level state asks for confirmation; for example, when opened with openFolder
    // set, back skips the prompt and closes.
    if (searchType == -1 && openFolder == null) {
      // A false result from confirmExit keeps the activity open.
      if (!ExitConfirm.confirmExit(MainActivity.this)) return;
    }
    super.onBackPressed();
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    if(extras != null) {
      if(extras.get("openFolder")!=null) {
        openFolder = (File) extras.get("openFolder");
      }
      // getInt gives -1 when the key is absent.
      searchType = extras.getInt("searchType", -1);
    }

    setContentView(R.layout.activity_main);

    // The fragment can only be found after setContentView has inflated the layout that holds it;
    // onBackPressed and onKeyDown dereference it.
    mainFragment = (MainFragment) getFragmentManager()
        .findFragmentById(R.id.main_browse_fragment);

    PermissionUtils.requestMissing(this, PERMISSIONS);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(mainFragment.handleKeyEvent(keyCode)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The dialog appears only when checkGrantResults returns false.
    if (!PermissionUtils.checkGrantResults(requestCode, permissions, grantResults)) {

      AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setTitle(getString(R.string.permission_request));
      dialog.setMessage(getString(R.string.permission_request_message));
      dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Try again
          PermissionUtils.requestMissing(MainActivity.this, PERMISSIONS);
          // true is logged when the user chooses to be asked again.
          ActivityLogger.getInstance().logEvent("READ_WRITE_EXTERNAL_STORAGE", true);
          dialog.dismiss();
        }
      });
      dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // false is logged and the activity closes when the user declines.
          ActivityLogger.getInstance().logEvent("READ_WRITE_EXTERNAL_STORAGE", false);
          dialog.dismiss();
          finish();
        }
      });
      dialog.show();
    }
  }
}
