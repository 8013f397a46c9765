/*
 * Shows one alert or progress dialog at a time for an activity and keeps the current one in a
 * field. Every show call first queues dismissDialog, then queues building the new dialog. Both go
 * through runOnUiThread, so from any one thread the dismiss runs before the new dialog replaces
 * the field. Each UI step checks that the activity is not finishing, so nothing is shown or
 * dismissed on a closing screen.
 */
package com.drarario.daily.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogHelper {

	private Activity activity;
	private AlertDialog dialog;
	private Toast toast;

    public DialogHelper(Activity activity)
    {
        this.activity = activity;

    }

    public void showConfirmDialog(final String title, final String message, final String positiveButton,
            final DialogInterface.OnClickListener positiveListener, final String negativeButton,
            final DialogInterface.OnClickListener negativeListener)
    {
        // Confirm dialogs pass false here, so a touch outside them does not cancel them.
        showDialog(title, message, positiveButton, positiveListener, negativeButton, negativeListener, false);
    }

    public void showDialog(final String title, final String message, final String positiveButton,
            final DialogInterface.OnClickListener positiveListener, final String negativeButton,
            final DialogInterface.OnClickListener negativeListener, final Boolean canceledOnTouchOutside)
    {
         dismissDialog();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (activity != null && !activity.isFinishing())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Any null label or text is left off. For example, a null negativeButton gives
                    // a dialog with one button.
                    if (title != null)
                    {
                        builder.setTitle(title);
                    }
                    if (message != null)
                    {
                        builder.setMessage(message);
                    }
                    if (positiveButton != null)
                    {
                        builder.setPositiveButton(positiveButton, positiveListener);
                    }
                    if (negativeButton != null)
                    {
                        builder.setNegativeButton(negativeButton, negativeListener);
                    }
                    dialog = builder.show();
                    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    // With cancelable set to false, the back key does not cancel this dialog.
                    dialog.setCancelable(false);
                }
            }
        });
    }

    public void showCancelableProgress(final boolean indeterminate, final String message) {
    	// The dialog is cancelable and has no cancel listener. The caller chooses indeterminate,
    	// while showProgress always passes true.
    	showProgressDialog(message, true, null, indeterminate);
    }

    public void showProgress(final String message)
    {
        showProgressDialog(message, true, null, true);
    }

    public void showProgressDialog(final String message, final boolean cancelable,
            final DialogInterface.OnCancelListener cancelListener, final boolean indeterminate)
    {
        dismissDialog();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 以防activity已经destroy，在show dialog
                if (activity != null && !activity.isFinishing())
                {
                    // The progress dialog is stored in the same field as alert dialogs, so
                    // dismissDialog closes it too. The cast below reaches its applyIndeterminate.
                    dialog = new GenericProgressDialog(activity);

                    dialog.setMessage(message);
                    ((GenericProgressDialog) dialog).applyIndeterminate(indeterminate);
                    dialog.setCancelable(cancelable);
                    dialog.setOnCancelListener(cancelListener);
                    dialog.show();
                    // This is set after show, so a touch outside never cancels the progress
                    // dialog.
                    dialog.setCanceledOnTouchOutside(false);
                }
            }
        });
    }

    public void dismissDialog()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // 以防activity已经destroy，在dismiss dialog
                if (dialog != null && dialog.isShowing() && !activity.isFinishing())
                {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

}
