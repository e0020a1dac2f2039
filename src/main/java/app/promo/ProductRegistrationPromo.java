package app.promo;

import android.content.Context;

import app.model.AppSettings;
import app.notify.ProductRegistration;
import kotlin.jvm.internal.Intrinsics;
import com.evvazo.pearl.R;
import group.CourseType;
import group.GroupItem;

public final class ProductRegistrationPromo extends GroupItem {
    private final Context context;
    private final AppSettings settings;

    /**
     * Set by validateCode on a verified code and consumed by onSelect, so validation must run
     * before selection has any effect.
     */
    private ProductRegistration.RegistrationResult pendingRegistration;


    public ProductRegistrationPromo(Context context, AppSettings settings) {
        super(CourseType.Evvazo,
                "product",
                "Register product",
                R.string.promo_product_registration_name,
                R.string.promo_product_registration_details_none,
                0,
                false);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.context = context;
        this.settings = settings;
    }

    public void onSelect() {
        ProductRegistration.RegistrationResult result = this.pendingRegistration;
        if (result != null) {
            // Applied once: clearing the pending result makes a repeated onSelect do nothing.
            if (result.isVerified()) {
                this.settings.applyProductCode(result.getProductCode(), result.getCoupon());
                this.pendingRegistration = null;
            }
        }
    }


    /**
     * With a current product code the summary names it; otherwise it shows the same "none" text as
     * the constructor's summary id.
     */
    public String getSummary() {
        String currentCode = this.settings.getCurrentProductCode();
        if (currentCode != null && !kotlin.text.StringsKt.isBlank(currentCode)) {
            String summary = this.context.getString(R.string.promo_product_registration_details_exists, currentCode);
            return summary;
        } else {
            String summary = this.context.getString(R.string.promo_product_registration_details_none);
            return summary;
        }
    }

    public boolean isVisible() {
        String currentCode = this.settings.getCurrentProductCode();
        // Hidden unless demo or expert mode is on. It is also hidden when the current code is null
        // or fails the same ka.g_2.n check that getSummary uses.
        return !this.settings.isDemoModeEnabled() && !this.settings.isExpertModeEnabled() || currentCode == null || kotlin.text.StringsKt.isBlank(currentCode)
                ? false
                : true;
    }

    protected boolean validateCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        String decoded1 = kotlin.text.StringsKt.replace(code, "\\n", "\n", false);
        String decoded2 = kotlin.text.StringsKt.replace(decoded1, "\\r", "\r", false);
        ProductRegistration.RegistrationResult result = ProductRegistration.verifier.parseRegistration(this.context, decoded2);
        boolean valid = result.isVerified();
        if (valid) {
            this.pendingRegistration = result;
        } else {
            this.pendingRegistration = null;
        }

        return valid;
    }

    public void onReset() {
        // Clears the product code with coupon 0 and discards any pending result.
        this.settings.applyProductCode(null, 0);
        this.pendingRegistration = null;
    }

}
