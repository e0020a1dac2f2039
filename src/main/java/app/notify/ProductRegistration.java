/*
 * Verifies signed registration texts and turns a verified one into a coupon number that is stored
 * in the app settings. registerCoupon calls parseRegistration, which splits the text into product
 * code and Base64 signature. It checks the signature through verifySignature and verifyEcdsa
 * against an X.509 certificate loaded from the app assets, and packs the outcome into an immutable
 * RegistrationResult. The stateless verifier singleton also offers two string helpers, isHttpUrl
 * and extractHost, which take no part in that path. Most errors are logged to Crashlytics and turn
 * into a false or default result.
 */
package app.notify;

import android.content.Context;
import android.util.Base64;

import logging.CrashlyticsLogger;

import java.io.IOException;
import java.net.URL;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Objects;

import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.model.AppSettings;

public final class ProductRegistration
{
  public static final RegistrationVerifier verifier = new RegistrationVerifier();
  
  public static final class RegistrationVerifier
  {
    private RegistrationVerifier() {}
    
    public final boolean isHttpUrl(String data)
    {
      boolean nullOrEmpty = true;
      if (data != null) {
        if (data.length() != 0) {
          nullOrEmpty = false;
        }
      }
      return (!nullOrEmpty) && ((StringsKt.startsWith(data, "https://", false)) || (StringsKt.startsWith(data, "http://", false)));
    }
    
    public final Certificate loadCertificate(Context context, String assetName)
      throws IOException, CertificateException
    {
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
      
      // generateCertificate reads the asset stream and throws CertificateException unless it holds
      // one encoded X.509 certificate.
      Certificate certificate = certFactory.generateCertificate(context.getAssets().open(assetName));
      return certificate;
    }
    
    // Bit 2 of the mask selects the bundled license certificate as asset name
    public static Certificate loadCertificateWithDefaults(RegistrationVerifier verifier, Context context, String assetName, int mask, Object unused)
      throws IOException, CertificateException
    {
      if ((mask & 0x2) != 0) {
        assetName = "BunBunLicense.der";
      }
      // Other mask bits are ignored, and with bit 2 clear the given assetName is used as passed.
      return verifier.loadCertificate(context, assetName);
    }
    
    /**
     * Returns the host of the given URL without a leading "www.", the input itself
     * when no host can be read, or an empty string for null or empty input.
     */
    public final String extractHost(String data)
    {
      if (data != null)
      {
        boolean empty = data.length() == 0;
        if (!empty)
        {
          try
          {
            String host = new URL(data).getHost();
            if (host != null && host.length() != 0)
            {
              if (StringsKt.startsWith(host, "www.", false))
              {
                host = host.substring(4);
              }
              return host;
            }
            // The input comes back unchanged when the URL parses but has no host, as with file:/x.
            return data;
          }
          catch (Throwable error)
          {
            // Text without a known protocol makes the URL constructor throw MalformedURLException,
            // which is logged here.
            CrashlyticsLogger.Companion.logError("ProductRegistration", "Parsing host name from QR: " + data, error);
            return data;
          }
        }
      }
      return "";
    }
    
    /**
     * Reads a registration made of lines separated by CRLF: the first line is the product code,
     * the last one its Base64 signature. The coupon is the last '-' separated part of a verified
     * product code in hexadecimal.
     */
    public final ProductRegistration.RegistrationResult parseRegistration(Context context, String data)
    {
      if (data != null) {
        // A limit of 0 means no limit, so a trailing CRLF yields an empty last element: A\r\nS\r\n
        // splits into A, S and an empty string, and the signature is read as empty.
        List lines = StringsKt.split(data, new String[] { "\r\n" }, false, 0);
        // Text without a CRLF gives a single line and falls through to the empty result, and any
        // lines between the first and the last are ignored.
        if (lines.size() >= 2)
        {
          String productCode = (String)lines.get(0);
          String signature = (String)lines.get(lines.size() - 1);
          // verifySignature throws rather than returning false when the certificate cannot be
          // loaded or the signature is not valid Base64; such a code is refused.
          boolean verified;
          try
          {
            verified = verifySignature(context, productCode, signature);
          }
          catch (Throwable error)
          {
            CrashlyticsLogger.Companion.logError("ProductRegistration", "Unable to verify registration", error);
            verified = false;
          }
          int coupon;
          
          if (verified)
          {
            List parts = StringsKt.split(productCode, new char[] { '-' }, false, 0);
            // For P-Q-R-1F there are four parts and the coupon is 0x1F = 31. Any other part count
            // leaves the coupon 0 while verified stays true. A last part that is not hexadecimal
            // makes parseInt throw NumberFormatException out of this method.
            if (parts.size() == 4)
            {
              String couponText = (String)parts.get(parts.size() - 1);
              
              coupon = Integer.parseInt(couponText, CharsKt.checkRadix(16));
            } else {
              coupon = 0;
            }
          } else {
            coupon = 0;
          }
          // The full original text is kept as registrationContent alongside its parsed pieces.
          return new ProductRegistration.RegistrationResult(verified, data, productCode, signature, coupon);
        }
      }
      return ProductRegistration.RegistrationResult.companion.empty();
    }
    
    public final boolean registerCoupon(Context context, String data)
    {
      ProductRegistration.RegistrationResult result = parseRegistration(context, data);
      
      // The settings are changed only for a verified registration.
      if (result.isVerified())
      {
        AppSettings settings = AppSettings.Companion.getInstance(context);
        try
        {
          settings.applyProductCode(result.getProductCode(), result.getCoupon());
        }
        catch (Throwable error)
        {
          CrashlyticsLogger.Companion.logError("ProductRegistration", "Unable to register promotions for coupon: " +
                                        result.getProductCode() + " => " +
                                        result.getCoupon(), error);
        }
      }
      // This returns the verification result even when applyProductCode threw, so true does not
      // prove the code was stored.
      return result.isVerified();
    }
    
    public final boolean verifySignature(Context context, String data, String currentSignature)
    {
      // The signature covers only the UTF-8 bytes of the first line.
      byte[] dataBytes = data.getBytes(Charsets.UTF_8);
      
      // Flag 0 is Base64.DEFAULT, and text that is not valid Base64 throws
      // IllegalArgumentException, which parseRegistration catches.
      byte[] signatureBytes = Base64.decode(currentSignature, 0);
      
      return verifyEcdsa(context, dataBytes, signatureBytes);
    }
    
    public final boolean verifyEcdsa(Context context, byte[] data, byte[] currentSignature)
    {
      try
      {
        // Mask 2 with a null name selects the bundled certificate, which is parsed again from the
        // assets on every verification.
        Certificate certificate = loadCertificateWithDefaults(this, context, null, 2, null);
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(certificate);
        signature.update(data);
        // verify returns false for a well-formed but wrong signature and throws SignatureException
        // when the signature bytes are not properly encoded.
        return signature.verify(currentSignature);
      }
      catch (Throwable thrown)
      {
        // sneakyThrow never returns; writing throw in front lets the compiler accept the method
        // without a return.
        throw sneakyThrow(thrown);
      }
    }
    
    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
      // After erasure the cast checks nothing, so any Throwable passes through unchanged instead
      // of causing a ClassCastException.
      throw (T) thrown;
    }
  }
  
  public static final class RegistrationResult
  {
    public static final Companion companion = new Companion();
    private static final RegistrationResult EMPTY;
    
    private final int coupon;
    private final String productCode;
    private final String registrationContent;
    private final String signature;
    private final boolean verified;
    
    static
    {
      // EMPTY is built once and shared by every empty() call; because equals compares fields,
      // another result with the same five values equals it.
      EMPTY = new RegistrationResult(false, "", "", "", 0);
    }
    
    public RegistrationResult(boolean verified, String registrationContent, String productCode, String signature, int coupon)
    {
      this.verified = verified;
      this.registrationContent = registrationContent;
      this.productCode = productCode;
      this.signature = signature;
      this.coupon = coupon;
    }
    
    public final int getCoupon()
    {
      return this.coupon;
    }
    
    public final String getProductCode()
    {
      return this.productCode;
    }
    
    public final String getRegistrationContent()
    {
      return this.registrationContent;
    }
    
    public final boolean isVerified()
    {
      return this.verified;
    }
    
    public static final RegistrationResult empty() {
      return EMPTY;
    }
    
    @Override
    public boolean equals(Object data)
    {
      if (this == data) {
        return true;
      }
      if (!(data instanceof RegistrationResult)) {
        return false;
      }
      RegistrationResult other = (RegistrationResult)data;

      if (this.verified != other.verified)
        {
          return false;
        }
      if (!Objects.equals(this.registrationContent, other.registrationContent)) {
          return false;
      }
      if (!Objects.equals(this.productCode, other.productCode)) {
            return false;
      }
      if (!Objects.equals(this.signature, other.signature)) {
             return false;
      }
      if (this.coupon != other.coupon) {
        return false;
      }
      return true;
    }
    
    @Override
    public int hashCode()
    {
      int i = 0;
      if (this.verified) {
          i = 1;
      }
      // The hash folds each field as h * 31 + next, starting from 1 for verified and 0 otherwise,
      // and hashCode is called on the three strings directly.
      return ((((i * 31 + this.registrationContent.hashCode()) * 31 + this.productCode.hashCode()) * 31 + this.signature.hashCode()) * 31 + this.coupon);
    }
    
    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append("RegistrationResult(verified=");
      builder.append(this.verified);
      builder.append(", registrationContent=");
      builder.append(this.registrationContent);
      builder.append(", productCode=");
      builder.append(this.productCode);
      builder.append(", signature=");
      builder.append(this.signature);
      builder.append(", coupon=");
      builder.append(this.coupon);
      builder.append(')');
      return builder.toString();
    }
    
    public static final class Companion
    {
      private Companion() {}
      
      public final ProductRegistration.RegistrationResult empty()
      {
        // The companion delegates to the static empty(), so both return the same instance.
        return ProductRegistration.RegistrationResult.empty();
      }
    }
  }
}
