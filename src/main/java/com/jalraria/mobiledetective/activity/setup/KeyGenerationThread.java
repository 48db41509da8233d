/*
 * Runs enrollment off the main thread. It checks device support, loads or creates a key-store key
 * and passes it to OpenSSLFIPS as the public key, then generates a local key pair. It proves that
 * pair by signing and verifying a random challenge, for up to three rounds, then registers the
 * pair's public key with the server. The reply must hold three comma-separated fields whose
 * signature verifies before the key pair, remote key and nickname are saved to private
 * preferences. Status and dialog changes go through the activity's handler, and the cancel and
 * destroy flags are rechecked between the slow steps.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Base64;

import com.device.check.IntegrityCheck;
import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.util.DeviceSupport;
import com.jalraria.mobiledetective.crypto.CryptoException;
import com.jalraria.mobiledetective.crypto.CryptoSessionException;
import com.jalraria.mobiledetective.crypto.KeyStoreHelper;
import com.jalraria.mobiledetective.crypto.OpenSSLFIPS;
import com.jalraria.mobiledetective.crypto.SecureApiClient;

final class KeyGenerationThread extends Thread {
    final EnrollGenerateKeys activity;
    /**
     * Holds the serialized key pair string from OpenSSLFIPS; if it is null, the test loop reports
     * that generation failed.
     */
    String localKeyPair;

    KeyGenerationThread(EnrollGenerateKeys parent) {
        activity = parent;
    }

    /**
     * Updates the status and replaces localKeyPair, so a retry discards the previous pair.
     */
    private void generateKeyPair() throws CryptoException {
        activity.showStatus(R.string.enroll_generate_keys_rsa);
        localKeyPair = OpenSSLFIPS.getInstance().generateKeyPair();
    }

    @Override
	public final void run() {
        // The lowered priority keeps the crypto work and sleeps from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // At every checkpoint destroyed is tested before cancelled, so a torn-down activity is
            // left alone instead of being finished again.
            if (activity.destroyed) {
                return;
            }
            if (activity.cancelled) {
                activity.finish();
                return;
            }
            activity.showStatus(R.string.enroll_generate_keys_fips);
            // The pause keeps the status text readable; an interrupted sleep ends in the generic
            // catch below.
            Thread.sleep(500);

            // Generate PKI keypair via FIPS
            OpenSSLFIPS.getInstance();
            // Failing either check aborts with a CryptoException, whose message is shown as is in
            // the error dialog.
            if (DeviceSupport.isUnsupported()) {
                throw new CryptoException(
                    "Your device is not supported, contact support. Error code alpha.");
            } else if (IntegrityCheck.isDeviceUnsupported()) {
                throw new CryptoException(
                    "Your device is not supported, contact support. Error code bravo.");
            }
            if (activity.destroyed) {
                return;
            }
            if (activity.cancelled) {
                activity.finish();
                return;
            }
            // The key-store key bytes are Base64-encoded on a single line (NO_WRAP) before being
            // handed to OpenSSLFIPS.
            OpenSSLFIPS.getInstance().setPublicKey(Base64
                .encodeToString(KeyStoreHelper.loadOrCreateKey(
                    activity.getApplicationContext(), true), Base64.NO_WRAP));
            generateKeyPair();

            // Test new key per randomly created challenge.
            boolean testSuccess = false;
            // Runs at most three rounds and stops after the first verified signature; a failed
            // round regenerates the pair and tries again. Example: fail, fail, pass succeeds in
            // round three, while three failures leave testSuccess false.
            for (int i = 0; (!testSuccess && i < 3); ++i) {
                if (activity.destroyed) {
                    return;
                }
                if (activity.cancelled) {
                    activity.finish();
                    return;
                }
                // Checked inside the loop, so a regeneration that yields null is caught on the
                // next round too.
                if (localKeyPair == null) {
                    activity.handler.post(new ErrorDialogRunnable(activity,
                        "RSA key generation failed."));
                    return;
                }
                activity.showStatus(R.string.enroll_generate_keys_test);
                Thread.sleep(2500);
                // 256 random bytes, Base64-encoded with the default flags, form the challenge
                // string that the new key signs.
                String challenge =
                    Base64.encodeToString(
                        OpenSSLFIPS.getInstance().randomBytes(256), Base64.DEFAULT);
                String signature =
                    OpenSSLFIPS.getInstance().sign(localKeyPair, challenge);
                if (!OpenSSLFIPS.getInstance().verifySignature(localKeyPair,
                    challenge, signature)) {
                    generateKeyPair();
                    continue;
                }
                activity.showStatus(R.string.enroll_generate_keys_test_success);
                Thread.sleep(2500);
                testSuccess = true;
            }
            // After three failed rounds the failure dialog is shown and nothing is uploaded.
            if (!testSuccess) {
                activity.handler
                        .post(new ErrorDialogRunnable(
                                activity,
                                activity.getResources().getString(
                                    R.string.enroll_generate_keys_test_failure)));
                return;
            }
            if (activity.destroyed) {
                return;
            }
            if (activity.cancelled) {
                activity.finish();
                return;
            }
            activity.showStatus(R.string.enroll_generate_keys_transmit);

            // Upload new key; store nickname and remote public key
            String registrationResult =
                SecureApiClient.getInstance().register(
                    OpenSSLFIPS.getInstance().exportPublicKey(localKeyPair));
            // A null reply and a reply with the wrong field count both show the failure status and
            // the invalid-response dialog.
            if (registrationResult == null) {
                activity.showStatus(R.string.enroll_generate_keys_failure);
                activity.handler.post(new ErrorDialogRunnable(activity,
                    activity.getString(R.string.enroll_generate_keys_invalid_response)));
                return;
            }
            // Example: "nick,key,sig" splits into three parts and continues, while "nick,key,"
            // gives two because split drops trailing empty strings, so it is rejected.
            String[] registrationResultSplit = registrationResult.split(",");
            if (registrationResultSplit.length != 3) {
                activity.showStatus(R.string.enroll_generate_keys_failure);
                activity.handler.post(new ErrorDialogRunnable(activity,
                    activity.getString(R.string.enroll_generate_keys_invalid_response)));
                return;
            }
            String nickName = registrationResultSplit[0];
            String remoteKey = registrationResultSplit[1];
            String signature = registrationResultSplit[2];

            // Verify server signature.
            boolean signatureVerified =
                OpenSSLFIPS.getInstance().checkSignature(remoteKey, nickName,
                    signature);
            if (!signatureVerified) {
                activity.handler.post(new ErrorDialogRunnable(activity,
                    activity.getString(R.string.enroll_generate_keys_invalid_signature)));
                return;
            }
            // Written only after every check has passed, so a failed enrollment leaves these
            // preferences unchanged.
            SharedPreferences.Editor prefsEditor =
                activity.getSharedPreferences(
                    "JalraRiaMobileDetective", Context.MODE_PRIVATE)
                    .edit();
            prefsEditor.putString("LocalKeyPair", localKeyPair);
            prefsEditor.putString("RemotePublicKey", remoteKey);
            prefsEditor.putString("NickName", nickName);
            prefsEditor.apply();
            activity
                    .showStatus(R.string.enroll_generate_keys_nodownload);
            // Queued after the status update, so the handler shows the final text before revealing
            // the next button.
            activity.handler.post(new ShowCompleteRunnable(activity));
            return;
        } catch (CryptoException e) {
            activity.handler.post(new ErrorDialogRunnable(activity, e
                    .getMessage()));
            return;
        } catch (CryptoSessionException e) {
            activity.handler.post(new SslErrorDialogRunnable(activity));
            return;
        } catch (Exception e) {
            activity.handler.post(new ErrorDialogRunnable(activity, e
                    .toString()));
            return;
        }
    }
}
