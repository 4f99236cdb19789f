/*
 * Shows a login dialog that takes a user name and password, encodes "name:password" as Base64 and
 * hands it to MetaThread to run in the background. The thread reports back through metaHandler. On
 * success, metaHandler packs the name, the encoded credentials, the remember flag and the caller's
 * return value into a Bundle, passes it to the listener given to setResultListener and closes the
 * dialog. Two further links open the registration and password reset pages in the WebPage
 * activity.
 */
package de.obvovan.tagesschau;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.obvovan.tagesschau.thread.MetaThread;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.Base64;

public class MetaLogin extends DialogFragment
{
    /*
     * constants
     */
    public final static byte LOGIN_SUCCESSFUL = 1;
    /**
     * Only LOGIN_SUCCESSFUL (value 1) is checked in metaHandler, so this code and any other byte
     * fall into the failure branch.
     */
    public final static byte LOGIN_FAILED = 2;
    /**
     * Result type of the ThreadResult handed to the caller's listener after a successful login.
     */
    public final static byte META_LOGIN_SUCCESSFUL = 42;
    /**
     * Argument keys for the Bundle built in newInstance and read back in onCreate.
     */
    public final static String KEY_LOGIN_ONLY = "login";
    public final static String KEY_RETURN_TYPE = "type";
    public final static String KEY_RETURN_TEXT = "text";

    /*
     * gui
     */
    private EditText mEtUsername;
    private EditText mEtPassword;
    private TextView mBtLogin;
    private CheckBox mToggle;

    /*
     * data
     */
    private String mUsername, mPassword;
    /**
     * Base64 of "username:password", built on each login attempt and passed both to the thread
     * and, on success, to the caller.
     */
    private String mEncCredentials;
    private String mReturnText;
    /**
     * Value sent back on success: mReturnType when it is zero or more, otherwise mReturnText.
     */
    private int mReturnType;
    /**
     * When true, onCreateDialog forces the remember box on and locks it.
     */
    private boolean mJustLogin;
    private ThreadResultListener mResultListener;

    /**
     * Stores the arguments in a Bundle and creates the fragment through Fragment.instantiate, so
     * onCreate reads them back from getArguments, also after the system recreates the fragment.
     */
    public static MetaLogin newInstance(Context context, boolean logInOnly, int returnType, String returnText)
    {
        Bundle b = new Bundle();
        b.putBoolean(KEY_LOGIN_ONLY, logInOnly);
        b.putString(KEY_RETURN_TEXT, returnText);
        b.putInt(KEY_RETURN_TYPE, returnType);
        return (MetaLogin) Fragment.instantiate(context, MetaLogin.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mReturnType = getArguments().getInt(KEY_RETURN_TYPE);
        mReturnText = getArguments().getString(KEY_RETURN_TEXT);
        mJustLogin = getArguments().getBoolean(KEY_LOGIN_ONLY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_CustomDialogTransparent);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.article_meta_login, null, false);
        builder.setView(v);

        mEtUsername = (EditText) v.findViewById(R.id.article_meta_login_et_username);
        mEtPassword = (EditText) v.findViewById(R.id.article_meta_login_et_password);

        mToggle = (CheckBox) v.findViewById(R.id.article_meta_login_cb_remember);
        // In login-only mode the user cannot opt out of remembering the credentials.
        if (mJustLogin)
        {
            mToggle.setChecked(true);
            mToggle.setEnabled(false);
        }

        mBtLogin = (TextView) v.findViewById(R.id.article_meta_login_tv_login);
        mBtLogin.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    mUsername = mEtUsername.getText().toString();
                    mPassword = mEtPassword.getText().toString();

                    if (mUsername != null && mPassword != null)
                    {
                        // Both fields must be non-empty; otherwise a hint toast is shown and no
                        // request starts.
                        if (mUsername.length() > 0 && mPassword.length() > 0)
                        {
                            // compile encoded credentials
                            mEncCredentials = Base64.encodeBytes((mUsername + ":" + mPassword).getBytes());

                            // login attempt
                            mBtLogin.setEnabled(false);
                            Toast.makeText(getActivity(), "Einen Moment bitte.", Toast.LENGTH_SHORT).show();
                            // Only the user name and the encoded pair go to the thread, with
                            // metaHandler as receiver. The button was disabled just before, so
                            // repeated taps cannot start a second request until a result of type 0
                            // arrives.
                            new MetaThread(mUsername, mEncCredentials, null, null, metaHandler, (byte) 0).execute();
                        } else
                            Toast.makeText(view.getContext(), "Geben Sie Benutzername und Passwort an.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e)
                {
                    // ignore
                }
            }
        });

        TextView bt = (TextView) v.findViewById(R.id.article_meta_login_tv_register);
        bt.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                showWebPage("http://meta.tagesschau.de/user/register/");
            }
        });

        TextView bt1 = (TextView) v.findViewById(R.id.article_meta_login_tv_newpw);
        bt1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                showWebPage("http://meta.tagesschau.de/user/password/");
            }
        });

        return builder.create();
    }

    // handles the result of the login thread
    private ThreadResultListener metaHandler = new ThreadResultListener()
    {
        // Field initializers run when the fragment is constructed, so metaHandler exists before
        // onCreateDialog passes it to MetaThread even though it is declared below it. Only result
        // type 0 is handled; other types do nothing.
        public void onResult(ThreadResult res)
        {
            switch (res.getType())
            {
                case 0:
                    mBtLogin.setEnabled(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("username", mUsername);
                    bundle.putString("credentials", mEncCredentials);
                    bundle.putBoolean("remember", mToggle.isChecked());
                    // The result object is expected to be a Byte; any other type would throw a
                    // ClassCastException while unboxing.
                    byte b = (Byte) res.getObject();

                    if (b == LOGIN_SUCCESSFUL)
                    {
                        // A return type of -1 or less selects the text variant; for example
                        // newInstance(ctx, false, -1, "abc") sends "abc" under "return".
                        if (mReturnType > -1)
                            bundle.putInt("return", mReturnType);
                        else
                            bundle.putString("return", mReturnText);

                        if (mResultListener != null)
                            mResultListener.onResult(new ThreadResult(bundle, META_LOGIN_SUCCESSFUL));

                        // Dismissed only after the listener has run, so the caller has the
                        // credentials before the dialog closes.
                        MetaLogin.this.dismiss();
                    } else
                    {
                        bundle.putBoolean("credsValid", false);
                        // the view's context stays valid when the dialog was closed while the request ran
                        Toast.makeText(mBtLogin.getContext(), "Login war nicht erfolgreich. Überprüfen Sie Benutzername und Passwort.", Toast.LENGTH_SHORT)
                                .show();
                    }

                    break;
            }
        }
    };

    /**
     * Opens the WebPage activity with the given address and a fixed title as extras.
     */
    private void showWebPage(String url)
    {
        Intent intent = new Intent(getActivity(), WebPage.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "meta.tagesschau");
        startActivity(intent);
    }

    /**
     * The listener receives the success Bundle; while it is null, a successful login only closes
     * the dialog.
     */
    public void setResultListener(ThreadResultListener l)
    {
        mResultListener = l;
    }
}
