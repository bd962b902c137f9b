/*
 * Builds an OK/Cancel alert dialog whose message, title and tag string are set by initialise
 * before it is shown. Both buttons report to the hosting activity, which must implement
 * PopWindowDialogListener (checked in onAttach). The tag is passed along so that one listener can
 * tell dialogs apart. onSaveInstanceState saves the texts and the tag, and onCreateDialog reads
 * them back when the fragment is recreated.
 */
package net.solsatec.manpac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class PopWindowFragment extends DialogFragment {

    private String title;
    private String message;
    private String whois;
    private boolean result;
    PopWindowDialogListener mListener;


    /**
     * This has a void return type, so Java treats it as a method rather than a constructor; the
     * boolean field result already starts as false.
     */
    void PopWindowFragment() {
        result = false;
    }

    public void initialise(String strMessage, String strTitle) {
        // The two-argument form sets the tag to undefined, which matches none of the tags that
        // MapPageActivity checks.
        whois = "undefined";
        title = strTitle;
        message = strMessage;
    }

    public void initialise(String strMessage, String strTitle, String whois) {
        this.whois = whois;
        title = strTitle;
        message = strMessage;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment restored after the activity is recreated gets its texts and tag back here.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            whois = savedInstanceState.getString("whois");
        }
        // getActivity is the host that onAttach stored as mListener, so the dialog and its
        // callbacks belong to the same activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The host receives the tag before result is set; result is kept only for
                        // getResult.
                        mListener.onDialogPositiveClick(PopWindowFragment.this, whois);
                        setResult(true);
                        System.out.println("Res_mff: positive" + getResult());
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mListener.onDialogNegativeClick(PopWindowFragment.this, whois);
                setResult(false);
                System.out.println("Res_mff: negative" + getResult());

            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("whois", whois);
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host that does not implement the listener, and the exception is
            // rethrown with the host's name.
            mListener = (PopWindowDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PopWindowDialogListener");
        }
    }

    public interface PopWindowDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, String funCall);

        public void onDialogNegativeClick(DialogFragment dialog, String funCall);
    }
}
