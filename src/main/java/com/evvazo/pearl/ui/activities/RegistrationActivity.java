/*
 * Hosts a QR code scanner screen built on the ZXing embedded barcode library. A CaptureManager
 * drives the DecoratedBarcodeView and receives each lifecycle callback this activity gets.
 * ScanLauncher configures an IntentIntegrator so that a fragment's scan request opens this
 * activity, limited to QR codes, with orientation locked and the caller's request code.
 */
package com.evvazo.pearl.ui.activities;

import app.ui.ToolbarActivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evvazo.pearl.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.integration.android.IntentIntegrator;

public final class RegistrationActivity extends ToolbarActivity {
    public static final ScanLauncher launcher = new ScanLauncher();
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    public RegistrationActivity()
    {
        super(R.layout.activity_registration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.barcodeScannerView = (DecoratedBarcodeView) this.findViewById(R.id.barcode_scanner);

        this.capture = new CaptureManager(this, this.barcodeScannerView);
        // Reads the scan options from the launching intent and any saved state, then starts
        // decoding.
        this.capture.initializeFromIntent(this.getIntent(), bundle);
        this.capture.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // capture is created in onCreate; each lifecycle callback here forwards to it so the
        // camera follows the activity.
        this.capture.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.capture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.capture.onSaveInstanceState(outState);
    }

    public static final class ScanLauncher {
        private ScanLauncher() {
        }

        /**
         * Returns the same integrator it was given, after pointing it at this activity as the
         * capture screen.
         */
        private final IntentIntegrator configureIntegrator(IntentIntegrator integrator, int requestCode) {
            integrator.setCaptureActivity(RegistrationActivity.class);
            integrator.setDesiredBarcodeFormats("QR_CODE");
            integrator.setOrientationLocked(true);
            // An empty prompt shows no text over the scanner.
            integrator.setPrompt("");
            integrator.setRequestCode(requestCode);
            return integrator;
        }

        /**
         * Returns the configured integrator without starting the scan; the caller still has to
         * start it.
         */
        public final IntentIntegrator launch(Fragment fragment, int requestCode) {
            IntentIntegrator integrator = IntentIntegrator.forSupportFragment(fragment);
            return this.configureIntegrator(integrator, requestCode);
        }
    }
}
