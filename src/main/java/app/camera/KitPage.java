/*
 * Wizard step that needs a verified kit registration obtained by scanning a code. The page shows
 * the product code from saved state or from the model. While the model lacks a product code or
 * registration content, isModelValid launches a scan with request 753 and blocks moving on.
 * onActivityResult checks the scan: a verified result is shown and stored in the model, an http
 * link leads to a confirmation dialog with request 754, and accepting that dialog opens the link.
 * Other request codes go to the base class.
 */
package app.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evvazo.pearl.R;
import com.evvazo.pearl.ui.activities.RegistrationActivity;

import app.model.WizardModel;
import app.notify.ProductRegistration;
import app.notify.AppLinks;
import app.util.Toaster;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import kotlin.text.StringsKt;
import app.tooltip.ConfirmationDialog;

public final class KitPage extends WizardPage {

	private TextView headerText;
	private TextView productCodeText;
	
	
	public KitPage() {
		setTitleRes(R.string.wizard_kit_title);
		setSubtitleRes(-1);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wizard_kit, container, false);
		
		headerText = v.findViewById(R.id.textProductHeader);
		productCodeText = v.findViewById(R.id.textProductCode);

		
		String code;
		if (savedInstanceState != null) {
			notifyHost();
			// A missing key yields an empty string, which showProductCode treats as no code.
			code = savedInstanceState.getString("state_product_code", "");
		} else {
			WizardModel model = getModel();
			// Without a host there is no model, so the code views keep the state they have in the
			// layout.
			if (model == null)
				return v;
			
			code = model.getKitProductCode();
		}
		
		showProductCode(code);
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Result of the kit scan
			case 753:
				if (resultCode == Activity.RESULT_OK) {
					IntentResult res = IntentIntegrator.parseActivityResult(resultCode, data);
					String code = res == null ? null : res.getContents();

					ProductRegistration.RegistrationVerifier rv = ProductRegistration.verifier;
					ProductRegistration.RegistrationResult rr = rv.parseRegistration(requireContext(), code);
					// Only a verified registration is written to the model. Both the product code
					// and the registration content are set, and these are the two values
					// isModelValid checks.
					if (rr.isVerified()) {

						showProductCode(rr.getProductCode());
						WizardModel model = getModel();
						if (model != null) {
							model.setKitProductCode(rr.getProductCode());
							model.setKitRegistrationContent(rr.getRegistrationContent());
						}

						Toaster.show(this, R.string.registration_validation_valid);
					} else if (rv.isHttpUrl(code)) {
						// Ask whether the scanned link should be opened in the browser
						String text = requireContext().getResources().getString(R.string.registration_website_open_message, rv.extractHost(code));
						// The dialog gets request code 754 and the scanned link, and its message
						// names the link's host.
						ConfirmationDialog.Companion.showDialog$default(ConfirmationDialog.Companion, this, 754, R.string.registration_website_open_title, 0, R.string.button_ok, R.string.button_cancel, 0, text, 0, code, 320, null);
					} else {
						Toaster.show(this, R.string.registration_validation_failed);
					}
				}
				break;
			// Result of the confirmation to open the scanned link
			case 754:
				if (resultCode == Activity.RESULT_OK) {
					String url = null;
					Bundle args = data == null ? null : data.getExtras();
					if (args != null)
						url = args.getString("arg_string1", "");
					// Missing extras or a missing key leave an empty URL, which shows the
					// invalid-URL message instead of opening anything.
					url = url == null ? "" : url;

					if (url.length() > 0) {
						startActivity(AppLinks.Companion.viewUriIntent(url));
					} else {
						Toaster.show(this, R.string.registration_website_open_invalid_url);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	@Override
	public boolean isModelValid(WizardModel model) {
		if (StringsKt.isBlank(model.getKitProductCode()) || StringsKt.isBlank(model.getKitRegistrationContent())) {
			// Returning false keeps the wizard on this page; the scan result arrives later in
			// onActivityResult under request 753.
			RegistrationActivity.launcher.launch(this, 753).initiateScan();
			return false;
		}
			
		return super.isModelValid(model);
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a visible, non-blank code is saved; a hidden one comes back as empty after restore.
		if (productCodeText.getVisibility() == View.VISIBLE)
			outState.putString("state_product_code", productCodeText.getText().toString());
	}
	
	private void showProductCode(String code) {
		if (StringsKt.isBlank(code)) {
			// INVISIBLE rather than GONE keeps the space for the header and the code reserved in
			// the layout.
			headerText.setVisibility(View.INVISIBLE);
			productCodeText.setText("");
			productCodeText.setVisibility(View.INVISIBLE);
		} else {
			headerText.setVisibility(View.VISIBLE);
			productCodeText.setText(code);
			productCodeText.setVisibility(View.VISIBLE);
		}
	}
	
	public final static class Companion {

        private Companion() {}
	}
}
