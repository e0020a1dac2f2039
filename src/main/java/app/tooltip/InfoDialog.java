/*
 * Shows an information alert with one button, whose title, message, button label and icon come
 * from an argument bundle packed by newInstance. Both show methods use the fixed tag "InfoDialog"
 * and return false while a dialog with that tag is present, so each fragment manager holds at most
 * one. The button only dismisses the dialog; nothing is reported back to the caller.
 */
package app.tooltip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvazo.pearl.R;

public final class InfoDialog extends DialogFragment {
  public static final Companion Companion = new Companion();
  /**
   * Lowercase alias for the same companion instance.
   */
  public static final Companion companion = Companion;

  /**
   * Runs for the single button and closes the dialog.
   */
  private static final void onOkClick(InfoDialog owner, DialogInterface dialog, int which) {
    owner.dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int titleId;
    int messageId;
    CharSequence messageText;
    int buttonId;
    int iconAttrId;
    Bundle args = getArguments();

    titleId = 0;
    if (args == null) {
      titleId = 0;
    } else {
      titleId = args.getInt("title_id", 0);
    }

    messageId = 0;
    if (args == null) {
      messageId = 0;
    } else {
      messageId = args.getInt("message_id", 0);
    }

    messageText = "";
    if (args != null) {
      // The text key is "message", not the "message_text" key that ConfirmationDialog uses.
      // Bundle.getString returns the default when a null was stored, as newInstance does for a
      // null message.
      messageText = args.getString("message", "");
      if (messageText == null) {
        messageText = "";
      }
    }

    buttonId = R.string.button_ok;
    if (args == null) {
      buttonId = R.string.button_ok;
    } else {
      buttonId = args.getInt("button_id", R.string.button_ok);
    }

    iconAttrId = 0;
    if (args == null) {
      iconAttrId = 0;
    } else {
      iconAttrId = args.getInt("icon_attr_id", 0);
    }

    // A stored 0, such as newInstance writes for buttonId 0, becomes the OK label, so the dialog
    // keeps a way to close.
    if (buttonId == 0) {
      buttonId = R.string.button_ok;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppAlertDialog);
    if (titleId != 0) {
      builder.setTitle(titleId);
    }
    // Both message sources may be set. The text call comes last, so non-empty text replaces a
    // resource message; for example, a messageId together with "Saved" shows "Saved".
    if (messageId != 0) {
      builder.setMessage(messageId);
    }
    if (messageText.length() > 0) {
      builder.setMessage(messageText);
    }
    // The id names a theme attribute that the builder resolves to the icon.
    if (iconAttrId != 0) {
      builder.setIconAttribute(iconAttrId);
    }
    if (buttonId != 0) {
      final InfoDialog dialog = this;
      builder.setPositiveButton(buttonId, (dialog1, which) -> {
        onOkClick(dialog, dialog1, which);
      });
    }

    return builder.create();
  }

  public static final class Companion {
    private Companion() {}

    // Each bit set in the mask replaces the matching argument with its default value.
    public static boolean showInfoFromFragment$default(Companion companion, Fragment parentFragment, int titleId, int messageId, String message, int buttonId, int iconAttrId, int mask, Object marker) {
      // Bits 4, 8, 16 and 32 reset messageId, message, buttonId and iconAttrId; titleId always
      // passes through. Example: mask 60 keeps only the title, and the button falls back to OK.
      return companion.showInfoFromFragment(parentFragment, titleId, (mask & 4) != 0 ? 0 : messageId, (mask & 8) != 0 ? "" : message, (mask & 16) != 0 ? 0 : buttonId, (mask & 32) != 0 ? 0 : iconAttrId);
    }

    // Each bit set in the mask replaces the matching argument with its default value.
    public static boolean showInfoFromActivity$default(Companion companion, FragmentActivity activity, int titleId, int messageId, String message, int buttonId, int iconAttrId, int mask, Object marker) {
      return companion.showInfoFromActivity(activity, titleId, (mask & 4) != 0 ? 0 : messageId, (mask & 8) != 0 ? "" : message, (mask & 16) != 0 ? 0 : buttonId, (mask & 32) != 0 ? 0 : iconAttrId);
    }

    /**
     * Every key is stored, zeros and null included; onCreateDialog treats 0 and empty text as
     * absent.
     */
    public final InfoDialog newInstance(int titleId, int messageId, String message, int buttonId, int iconAttrId) {
      InfoDialog fragment = new InfoDialog();
      Bundle args = new Bundle();
      args.putInt("title_id", titleId);
      args.putInt("message_id", messageId);
      args.putString("message", message);
      args.putInt("button_id", buttonId);
      args.putInt("icon_attr_id", iconAttrId);
      fragment.setArguments(args);

      return fragment;
    }

    public final boolean showInfoFromFragment(Fragment parentFragment, int titleId, int messageId, String message, int buttonId, int iconAttrId) {
      FragmentManager fm = parentFragment.getParentFragmentManager();
      String tag = "InfoDialog";
      if (fm.findFragmentByTag(tag) != null) {
        return false;
      }

      InfoDialog fragment = InfoDialog.Companion.newInstance(titleId, messageId, message, buttonId, iconAttrId);
      fragment.show(fm, tag);

      return true;
    }

    public final boolean showInfoFromActivity(FragmentActivity activity, int titleId, int messageId, String message, int buttonId, int iconAttrId) {
      // A null activity returns false, the same as a dialog that is already showing.
      FragmentManager fm = activity == null ? null : activity.getSupportFragmentManager();
      String tag = "InfoDialog";

      if (fm != null && fm.findFragmentByTag(tag) == null) {
        InfoDialog fragment = InfoDialog.Companion.newInstance(titleId, messageId, message, buttonId, iconAttrId);
        fragment.show(fm, tag);
        return true;
      }
      else {
        return false;
      }
    }
  }
}
