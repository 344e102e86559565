/*
 * Builds and shows the app's modal dialogs. Most use MaterialDialog.Builder, while the
 * showDialogAssociate group uses the AppCompat AlertDialog.Builder wrapped in the
 * AlertDialogCustom theme. Each method shows its dialog at once and returns nothing, so callers
 * react only through the callbacks they pass in. Most dialogs are non-cancelable, so a back press
 * or an outside tap does not close them and a button must be pressed. Because a dialog needs a
 * window, ctx must be a context that can show one, such as an Activity.
 */
package app.lanroria.merchant.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.lanroria.merchant.R;
import app.lanroria.merchant.View.Activities.Auth.PrivacyPolicyActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogsUtil {

    /**
     * Single-button notice: because it is non-cancelable, the positive button, which dismisses it,
     * is the only way out.
     */
    public static void showDialogButtonOK(Context ctx, String title, String content) {

        new MaterialDialog.Builder(ctx)
                .title(title)
                .content(content)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).positiveText(ctx.getString(R.string.ok_dialog))
                .show();
    }

    /**
     * Update prompt. The positive button hands requiredUrl to whatever app handles ACTION_VIEW for
     * that URI. The negative button ends the whole process through System.exit(0), so the app
     * cannot keep running past this dialog except by following the link.
     */
    public static void showDialogUpdateApp(Context ctx, String requiredUrl) {

        new MaterialDialog.Builder(ctx)
                .title(R.string.info)
                .content(ctx.getString(R.string.newAppUpdateAvailable))
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(requiredUrl));
                        ctx.startActivity(i);
                    }
                }).positiveText(ctx.getString(R.string.ok_dialog))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        System.exit(0);
                        dialog.dismiss();
                    }
                }).negativeText(ctx.getString(R.string.cancel))
                .show();
    }

    /**
     * Same as the three-argument showDialogButtonOK, except the content text is centred.
     */
    public static void showDialogButtonOKGravityCenter(Context ctx, String title, String content) {

        new MaterialDialog.Builder(ctx)
                .title(title)
                .content(content)
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).positiveText(ctx.getString(R.string.ok_dialog))
                .show();
    }

    /**
     * Takes an Activity rather than a Context so the explicit intent to PrivacyPolicyActivity can
     * be started without FLAG_ACTIVITY_NEW_TASK. The negative callback starts that activity on top
     * of the caller, while the positive one only dismisses.
     */
    public static void showDialogButtonOKGravityCenterInfoPrivacy(Activity activity, String title, String content) {

        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).positiveText(activity.getString(R.string.ok_dialog))

                .negativeText(activity.getString(R.string.privacy_policy))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
                        activity.startActivity(intent);

                    }
                })
                .show();
    }

    /**
     * Title is fixed to R.string.info; use showDialogButtonOK when the title must vary.
     */
    public static void showDialogInfoButtonOK(Context ctx, String content) {

        new MaterialDialog.Builder(ctx)
                .title(ctx.getString(R.string.info))
                .content(content)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).positiveText(ctx.getString(R.string.ok_dialog))
                .show();
    }

    /**
     * Overload where the caller's callback is the only positive handler, so any follow-up action
     * happens there instead of a plain dismiss.
     */
    public static void showDialogInfoButtonOK(Context ctx, String content, MaterialDialog.SingleButtonCallback callback) {

        new MaterialDialog.Builder(ctx)
                .title(ctx.getString(R.string.info))
                .content(content)
                .cancelable(false)
                .onPositive(callback).positiveText(ctx.getString(R.string.ok_dialog))
                .show();
    }

    /**
     * Confirm variant with the R.string.info title: the positive button runs the caller's
     * callback, and the negative one only dismisses, so it reports nothing back.
     */
    public static void showDialogInfoButtonOKAnnulla(Context ctx, String content, MaterialDialog.SingleButtonCallback callback ) {

        new MaterialDialog.Builder(ctx)
                .title(ctx.getString(R.string.info))
                .content(content)
                .cancelable(false)
                .onPositive(callback).positiveText(ctx.getString(R.string.ok_dialog))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).negativeText(ctx.getString(R.string.cancel))
                .show();
    }


    /**
     * Like the three-argument showDialogButtonOK, but the positive action belongs to the caller.
     */
    public static void showDialogButtonOK(Context ctx, String title, String content, MaterialDialog.SingleButtonCallback callback) {

        new MaterialDialog.Builder(ctx)
                .title(title)
                .cancelable(false)
                .content(content)
                .onPositive(callback)
                .positiveText(ctx.getString(R.string.ok_dialog))
                .show();
    }

    /**
     * Unlike the other confirm dialogs this one is cancelable. A back press or an outside tap
     * closes it without running callback, so callers cannot assume they hear about every outcome.
     */
    public static void showDialogButtonOKORNOT(Context ctx, String title, String content, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(ctx)
                .title(title)
                .content(content)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onPositive(callback)
                .positiveText(ctx.getString(R.string.ok_dialog)).show();
    }

    /**
     * Needs an Activity because startActivityForResult is an Activity method. The result comes
     * back to that activity's onActivityResult with request code 0, so that code should not be
     * reused there for another purpose.
     */
    public static void showDialogConnectionProblem(Activity ctx) {
        new MaterialDialog.Builder(ctx)
                .title(R.string.info)
                .content(R.string.non_sei_connesso_ad_internet)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // Opens the top-level system Settings screen, not a specific network page,
                        // so the user picks the setting to change.
                        ctx.startActivityForResult(intent, 0);
                    }
                }).positiveText(R.string.SI)
                .negativeText(R.string.NO)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The positive handler runs no action, and this dialog, unlike most here, can also be closed
     * by a back press or an outside tap.
     */
    public static void showDialogError(Context ctx, String errors) {

        new MaterialDialog.Builder(ctx)
                .content(errors)
                .title(ctx.getString(R.string.attenzione))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).positiveText(ctx.getString(R.string.ok_dialog))
                .show();
    }

    /**
     * Both outcomes belong to the caller. Being non-cancelable, the dialog closes only through one
     * of the two buttons or through code holding the dialog.
     */
    public static void showDialogButtonSINO(Context ctx, String title, String content, MaterialDialog.SingleButtonCallback callbackOK, MaterialDialog.SingleButtonCallback callbackNO) {
        new MaterialDialog.Builder(ctx)
                .title(title)
                .cancelable(false)
                .content(content)
                .onPositive(callbackOK)
                .positiveText(R.string.SI)
                .onNegative(callbackNO)
                .negativeText(R.string.NO)
                .show();
    }

    /**
     * The ContextThemeWrapper applies R.style.AlertDialogCustom to this dialog alone, whatever the
     * activity's theme. AlertDialog buttons close the dialog after their listener runs, and a null
     * listener still shows a button that just closes it. Listeners receive the DialogInterface and
     * the button constant, such as BUTTON_POSITIVE.
     */
    public static void showDialogAssociate(Context ctx, String title, String message, DialogInterface.OnClickListener callbackPositive, DialogInterface.OnClickListener callbackNegative) {
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.SI, callbackPositive)
                .setNegativeButton(R.string.NO, callbackNegative)
                .create().show();
    }

    /**
     * Single-button version of showDialogAssociate. The label comes from ctx.getString instead of
     * a resource id, which gives the same text.
     */
    public static void showDialogAssociateInfo(Context ctx, String title, String message, DialogInterface.OnClickListener callbackPositive) {
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton( ctx.getString(R.string.ok_dialog), callbackPositive)
                .create().show();
    }
    /**
     * The neutral button only dismisses, giving a third way out that runs neither caller callback.
     */
    public static void showDialogAssociateThreeButton(Context ctx, String title, String message, DialogInterface.OnClickListener callbackPositive, DialogInterface.OnClickListener callbackNegative ) {
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.SI, callbackPositive)
                .setNegativeButton(R.string.NO, callbackNegative)
                .setNeutralButton(R.string.cancel, new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Same three-button layout as showDialogAssociateThreeButton, but the positive and negative
     * labels come from R.string.sovrascrivi and R.string.ignora.
     */
    public static void showDialogAssociateThreeButtonOverWrite(Context ctx, String title, String message, DialogInterface.OnClickListener callbackPositive, DialogInterface.OnClickListener callbackNegative ) {
        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ctx.getString(R.string.sovrascrivi), callbackPositive)
                .setNegativeButton(ctx.getString(R.string.ignora), callbackNegative)
                .setNeutralButton(R.string.cancel, new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
