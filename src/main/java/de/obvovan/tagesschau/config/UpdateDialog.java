package de.obvovan.tagesschau.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import de.obvovan.tagesschau.R;

import java.util.List;

/**
 * This activity handle the update dialog response. Use the given URL in the
 * dataset object. If the update bridge is allowed and installed, it also handle this here. 
 * 
 */
public class UpdateDialog extends Activity{

    /**
     * Set by ConfigController before the activity starts and cleared in onDestroy, unless the
     * activity is rebuilt for a configuration change (rotation), so that a mandatory update stays.
     * If the activity is created while it is null, it finishes at once.
     */
    public static DatasetConfig sDsConfig = null;
    
    private SharedPreferences mPreferences;

    // check, if a dialog is shown
    private boolean mDialogShown = false;
    
    /**
     * Handles the update bridge functionality
     */
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        mPreferences = this.getSharedPreferences(this.getPackageName() + "_preferences",  Context.MODE_PRIVATE);
        if (sDsConfig != null) {
            int availableVersion = sDsConfig.getCurrentVersionCode();
            
            // Get the update URL and cut the market part, this will give us a package name
            String packageName = sDsConfig.getUpdateURL().replace("market://details?id=", "");
            boolean updateHandled = false;
            // The bridge check only runs when allowed by config. The match against installed
            // packages ignores case.
            if (sDsConfig.isUpdateBridgeAllowed()){
                List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
                for(int i=0;i < packs.size();i++) {
                    PackageInfo p = packs.get(i);
                    // When we found the update_bridge, we offer to close this application
                    // and call the "new" application, which we got from the configuration
                    if (p.packageName.equalsIgnoreCase(packageName)){
                        showRunDialog(p.packageName);
                        updateHandled = true;
                    }
                }
            }
            if (!updateHandled) {
                showUpdateDialog(packageName);
            }
            // Without de_DE texts in the config, neither dialog method shows anything, so no
            // empty activity may stay.
            if (!mDialogShown) {
                finish();
            }
            // Written whenever the activity is created with a config, whatever the user picks
            // later. This is what keeps an optional update from being offered again for the same
            // version.
            Editor editor = mPreferences.edit();
            editor.putInt(ConfigKeys.LAST_CONFIG_VERSION, availableVersion);
            editor.commit();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (!isChangingConfigurations()) {
            sDsConfig = null;
        }
        super.onDestroy();
    }
    
    /** Show "run" dialog, because the app from the update URL is installed and we should continue using it */
    private void showRunDialog(final String _package) {
        if (sDsConfig != null) {
            UpdateTextContainer updateTextContainer = sDsConfig.getUpdateTextByKey("de_DE");
            if (updateTextContainer != null) {
                // In this dialog we want use the "bridge" marked text
                UpdateTextItem updateTextItem = updateTextContainer.getTextBridge();
                if (updateTextItem != null) {
                    // Not cancelable: the user must either start the other app or uninstall this
                    // one.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
                    builder.setIcon(R.drawable.ard_logo_small);
                    builder.setTitle(updateTextItem.getTitle());
                    builder.setMessage(updateTextItem.getMessage());
                    builder.setCancelable(false);
                    builder.setPositiveButton(updateTextItem.getButtonPositive(),  new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            try {
                                final PackageManager pm = getPackageManager();
                                Intent appStartIntent = pm.getLaunchIntentForPackage(_package);
                                if (appStartIntent != null) {
                                    startActivity(appStartIntent);
                                }
                            } catch (Exception e){
                                // Could not start the "update" app
                            } finally {
                                // In finally, so "isAppClose" is set and the activity finishes
                                // even when the launch fails or no launch intent exists.
                                Editor editor = mPreferences.edit();
                                editor.putBoolean("isAppClose", true);
                                editor.commit();
                                finish();
                            }
                        }
                    }); 
                    builder.setNegativeButton( updateTextItem.getButtonNegative(), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            // Opens the system uninstall screen for this app's own package.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE ,packageURI );
                            startActivity(uninstallIntent);
                            Editor editor = mPreferences.edit();
                            editor.putBoolean("isAppClose", true);
                            editor.commit();
                            finish();
                        }
                    });
    
                    final AlertDialog alert = builder.create();
                    alert.show();
                    mDialogShown = true;
                }
            }
        }
    }

    /** Show "update" dialog */
    private void showUpdateDialog(final String _packageName) {
        if (sDsConfig != null) {
            UpdateTextContainer updateTextContainer = sDsConfig.getUpdateTextByKey("de_DE");
            if (updateTextContainer != null) {
                // In this dialog we want use the "update" marked text
                UpdateTextItem updateTextItem = updateTextContainer.getTextUpdate();
                if (updateTextItem != null) {
                    // Only optional updates can be dismissed; a mandatory one leaves the market
                    // button as the only choice.
                    boolean isCancelable = sDsConfig.getUpdateType() == DatasetConfig.UPDATE_OPTIONAL;
    
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.ard_logo_small);
                    builder.setTitle(updateTextItem.getTitle());
                    builder.setMessage(updateTextItem.getMessage());
                    builder.setCancelable(isCancelable);
                    builder.setPositiveButton(updateTextItem.getButtonPositive(),  new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface _dialog, int _which) {
                            try {
                                // Opens the config's update URL; for a market URL that is the
                                // market page of the package cut out in onCreate.
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sDsConfig.getUpdateURL()));
                                startActivity(marketIntent);
                            } catch (Exception e){
                                // Could not open the market
                            } finally {
                                // Runs even when no market app can handle the intent.
                                Editor editor = mPreferences.edit();
                                editor.putBoolean("isAppClose", true);
                                editor.commit();
                                finish();
                            }
                        }
                    }); 
                    if (isCancelable){
                        builder.setNegativeButton(updateTextItem.getButtonNegative(), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface _dialog, int _which) {
                                // Dismisses an optional update without setting "isAppClose".
                                finish();
                            }
                        });
                        // Back dismisses it the same way, so no empty activity stays.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface _dialog) {
                                finish();
                            }
                        });
                    }
                    final AlertDialog alert = builder.create();
                    alert.show();
                    mDialogShown = true;
                }
            }
        }
    }

}
