/*
 * Shows modal alert dialogs with a title, a message and up to three buttons. Each is built the
 * same way: pick the themed or plain AlertDialog.Builder by platform level, set the text and
 * buttons, then show it. Two overloads build on a context stored by setContext. All the others
 * build on the top activity held by AppData, which BaseActivity records in onStart. The info,
 * warning, sync and error helpers take their titles from string resources, and the sync and
 * single-argument warning helpers both pass through the three-argument showAlertWarning.
 */
package nz.co.fenriria.agrecord.commonUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;

public class AppAlert {

    /**
     * Context used only by the first two showAlert overloads below, so setContext must be called
     * before either of them.
     */
    private static Context mContext;
    public static void setContext(Context c) { mContext = c; }

    public static void showAlert(Context context, String msg, String title) {
        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses the Material light alert theme; older platforms get
        // the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }


    public static void showAlert(String msg, String title, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, listener)
                .show();
    }
    /**
     * Unlike the other overloads, this one calls create() before show() so it can return the
     * dialog, letting the caller keep it and dismiss it later.
     */
    public static AlertDialog showAlert(String msg, String title, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The top activity is the one BaseActivity.onStart last recorded, so the dialog
            // attaches to the most recently started screen.
            builder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity());
        }

        AlertDialog dialog;
        dialog = builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, listenerPositive)
                .setNegativeButton(android.R.string.no, listenerNegative)
                .create();
        dialog.show();
        return dialog;
    }



    public static void showAlert(String msg, String title, DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNegative, DialogInterface.OnClickListener listenerNeutral) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity());
        }
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, listenerPositive)
                .setNegativeButton(android.R.string.no, listenerNegative)
                .setNeutralButton("More", listenerNeutral)
                .show();
    }

    public static void showAlert(String msg, String title) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity());
        }
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    public static void showAlertInfo(String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity());
        }
        // The title is resolved through the top activity's resources, so it follows that
        // activity's locale and configuration.
        builder.setTitle(AppData.share().getTopActivity().getResources().getString(R.string.alert_header_info))
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    public static void showAlertWarning(String titl, String msg, String appen) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity());
        }
        // A null appen leaves the message unchanged; otherwise it is joined with no separator,
        // e.g. msg "Upload failed." with appen " Retry later." gives "Upload failed. Retry later."
        String messageVal = appen != null ? msg + appen : msg;
        builder.setTitle(titl)
                .setMessage(messageVal)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    public static void showSyncWarning(String msg) {
        // Uses the sync header as the title and always appends the shared alert_message_append
        // text to the caller's message.
        showAlertWarning(AppData.share().getTopActivity().getResources().getString(R.string.alert_header_sync),
                msg,
                AppData.share().getTopActivity().getResources().getString(R.string.alert_message_append)
        );
    }


    public static void showAlertWarning(String msg) {
        // Passes null as the suffix so the message is shown exactly as given, under the generic
        // warning header.
        showAlertWarning(AppData.share().getTopActivity().getResources().getString(R.string.alert_header_warning),
                msg,
                null
        );
    }


    public static void showAlertError(String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(AppData.share().getTopActivity());
        }
        // Same single-button layout as the info alert, differing only in its error header
        // resource.
        builder.setTitle(AppData.share().getTopActivity().getResources().getString(R.string.alert_header_error))
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

}
