/*
 * Builds an alert with two or three buttons from an argument bundle and reports the pressed button
 * back to a target fragment. showDialog calls newInstance, which packs titles, labels, the message
 * and two caller values into arguments. It then links the dialog to the parent fragment with a
 * request code and shows it under a tag for that code. onCreateDialog unpacks the arguments with
 * fallbacks, and each button handler sends an Intent that names the button and echoes the two
 * caller values to the target's onActivityResult.
 */
package app.tooltip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvazo.pearl.R;

public final class ConfirmationDialog extends DialogFragment {
  public static final Companion Companion = new Companion();

  /**
   * Positive button: button code 0 and result code -1, sent under the target's request code.
   * Nothing is delivered when no target fragment is set.
   */
  private static final void onPositiveClick(int argInt, String argString, ConfirmationDialog owner, DialogInterface dialogInterface, int which) {
    Intent intent = Companion.createResultIntent(Companion, 0, argInt, argString);

    Fragment fragment = owner.getTargetFragment();
    if (fragment != null) {
      fragment.onActivityResult(owner.getTargetRequestCode(), -1, intent);
    }
  }

  /**
   * Negative button: button code 1 and result code 0.
   */
  private static final void onNegativeClick(int argInt, String argString, ConfirmationDialog owner, DialogInterface dialogInterface, int which) {
    Intent intent = Companion.createResultIntent(Companion, 1, argInt, argString);

    Fragment fragment = owner.getTargetFragment();
    if (fragment != null) {
      fragment.onActivityResult(owner.getTargetRequestCode(), 0, intent);
    }
  }

  /**
   * Neutral button: button code 2 but result code -1, the same as the positive button, so only the
   * button extra read by getClickedButton tells the two apart.
   */
  private static final void onNeutralClick(int argInt, String argString, ConfirmationDialog owner, DialogInterface dialogInterface, int which) {
    Intent intent = Companion.createResultIntent(Companion, 2, argInt, argString);

    Fragment fragment = owner.getTargetFragment();
    if (fragment != null) {
      fragment.onActivityResult(owner.getTargetRequestCode(), -1, intent);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int titleId;
    int messageId;
    CharSequence messageText;
    int positiveId;
    int negativeId;
    int neutralId;
    int argInt;
    String argString;

    Bundle arguments = getArguments();

    // newInstance always stores title_id, so the app name fallback only covers bundles built some
    // other way.
    titleId = R.string.app_name;
    if (arguments == null) {
      titleId = R.string.app_name;
    } else {
      titleId = arguments.getInt("title_id", R.string.app_name);
    }

    // newInstance stores message_id 0 whenever it gets non-empty text, which lets the text branch
    // below take effect.
    messageId = android.R.string.dialog_alert_title;
    if (arguments != null) {
      messageId = arguments.getInt("message_id", android.R.string.dialog_alert_title);
    }

    messageText = "";
    if (arguments != null) {
      messageText = arguments.getString("message_text", "");
      if (messageText == null) {
        messageText = "";
      }
    }

    // newInstance leaves out positive_id and negative_id when they are 0, so a 0 label falls back
    // here; for example, positiveId 0 shows button_yes.
    positiveId = R.string.button_yes;
    if (arguments != null) {
      positiveId = arguments.getInt("positive_id", R.string.button_yes);
    }

    negativeId = R.string.button_no;
    if (arguments != null) {
      negativeId = arguments.getInt("negative_id", R.string.button_no);
    }

    // The neutral button has no default label; 0 means no neutral button is added.
    neutralId = 0;
    if (arguments == null) {
      neutralId = 0;
    } else {
      neutralId = arguments.getInt("neutral_id", 0);
    }

    argInt = 0;
    if (arguments == null) {
      argInt = 0;
    } else {
      argInt = arguments.getInt("arg_int1", 0);
    }

    argString = "";
    if (arguments != null) {
      argString = arguments.getString("arg_string1", "");
      if (argString == null) {
        argString = "";
      }
    }

    final int capturedArgInt = argInt;
    final String capturedArgString = argString;
    final ConfirmationDialog dialog = this;

    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppAlertDialog).setPositiveButton(positiveId, (dialogInterface, which) -> {
      onPositiveClick(capturedArgInt, capturedArgString, dialog, dialogInterface, which);
    }).setNegativeButton(negativeId, (dialogInterface, which) -> {
      onNegativeClick(capturedArgInt, capturedArgString, dialog, dialogInterface, which);
    });

    // A title id of 0 leaves the dialog without a title.
    if (titleId != 0) {
      builder.setTitle(titleId != 0 ? titleId : R.string.app_name);
    }

    // A message resource wins over text, so text shows only when message_id is 0. Example:
    // newInstance given text "Delete?" stores message_id 0, so setMessage receives "Delete?".
    if (messageId != 0) {
      builder.setMessage(messageId);
    }
    else if (messageText.length() > 0) {
      builder.setMessage(messageText);
    }

    if (neutralId != 0) {
      builder.setNeutralButton(neutralId, (dialogInterface, which) -> {
        onNeutralClick(capturedArgInt, capturedArgString, dialog, dialogInterface, which);
      });
    }

    return builder.create();
  }

  public static final class Companion {
    private Companion() {}

    public static final Intent createResultIntent(Companion companion, int result, int argInt, String argString) {
      return companion.createIntent(result, argInt, argString);
    }

    private final Intent createIntent(int button, int argInt, String argString) {
      Intent intent = new Intent();
      intent.putExtra("button", button);
      intent.putExtra("arg_int1", argInt);
      intent.putExtra("arg_string1", argString);
      return intent;
    }

    // Each bit set in the mask replaces the matching argument with its default value.
    public static boolean showDialog$default(Companion companion, Fragment parentFragment, int requestCode, int titleId, int messageId, int positiveId, int negativeId, int neutralId, String messageText, int argInt, String argString, int mask, Object marker) {
      // Bits 16 to 512 cover positive, negative, neutral, text, argInt and argString in that
      // order; titleId and messageId always pass through. Example: mask 48 zeros both labels, so
      // the yes and no defaults appear.
      return companion.showDialog(parentFragment, requestCode, titleId, messageId, (mask & 16) != 0 ? 0 : positiveId, (mask & 32) != 0 ? 0 : negativeId, (mask & 64) != 0 ? 0 : neutralId, (mask & 128) != 0 ? null : messageText, (mask & 256) != 0 ? 0 : argInt, (mask & 512) != 0 ? null : argString);
    }

    /**
     * Returns 0, 1 or 2 for positive, negative or neutral, and -1 when the Intent is null or has
     * no button extra.
     */
    public final int getClickedButton(Intent data) {
      if (data == null) {
        return -1;
      } else {
        return data.getIntExtra("button", -1);
      }
    }

    /**
     * Non-empty text replaces the message resource by storing message_id 0. Zero label ids and a
     * null argString are left out, so onCreateDialog applies its defaults.
     */
    public final ConfirmationDialog newInstance(int titleId, int messageId, int positiveId, int negativeId, int neutralId, String messageText, int argInt, String argString) {
      ConfirmationDialog fragment = new ConfirmationDialog();
      Bundle args = new Bundle();
      args.putInt("title_id", titleId);
      if (messageText != null && messageText.length() > 0) {
        args.putInt("message_id", 0);
        args.putString("message_text", messageText);
      } else {
        args.putInt("message_id", messageId);
      }
      if (positiveId != 0) {
        args.putInt("positive_id", positiveId);
      }
      if (negativeId != 0) {
        args.putInt("negative_id", negativeId);
      }
      if (neutralId != 0) {
        args.putInt("neutral_id", neutralId);
      }
      args.putInt("arg_int1", argInt);
      if (argString != null) {
        args.putString("arg_string1", argString);
      }
      fragment.setArguments(args);
      return fragment;
    }

    /**
     * The tag embeds the request code. Dialogs with different codes can coexist, but a second
     * request with a code already showing returns false. The dialog joins the parent's own
     * fragment manager and targets the parent, so results reach its onActivityResult.
     */
    public final boolean showDialog(Fragment parentFragment, int requestCode, int titleId, int messageId, int positiveId, int negativeId, int neutralId, String messageText, int argInt, String argString) {
      FragmentManager fm = parentFragment.getParentFragmentManager();
      String tag = "ConfirmationDialog-" + requestCode;
      if (fm.findFragmentByTag(tag) != null) {
        return false;
      }

      ConfirmationDialog fragment = ConfirmationDialog.Companion.newInstance(titleId, messageId, positiveId, negativeId, neutralId, messageText, argInt, argString);
      fragment.setTargetFragment(parentFragment, requestCode);
      fragment.show(fm, tag);

      return true;
    }
  }
}
