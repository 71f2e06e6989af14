/*
 * Walks KycWizardActivity's steps under Robolectric. open starts it with an optional kyc_state
 * extra, and selfieStep clicks through the first two steps. The photo helpers grant the needed
 * permission and answer the camera or gallery intent through ShadowActivity.receiveResult.
 * Submission is checked by parsing the multipart body that TestServer recorded. The WhatsApp
 * interview is checked through the link in the started intent, built from the getMyAccount and
 * /api/kyc/status replies or their fallbacks.
 */
package com.meldevo.topup.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;

import com.meldevo.topup.R;
import com.meldevo.topup.TestServer;
import com.meldevo.topup.ui.customer_care.CustomerCareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The KYC wizard and the WhatsApp interview. */
@RunWith(RobolectricTestRunner.class)
public class KycWizardActivityTest {

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static KycWizardActivity open(String kycState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KycWizardActivity.class);
        // Without the extra, the wizard begins at step 1.
        if (kycState != null) intent.putExtra("kyc_state", kycState);
        return Robolectric.buildActivity(KycWizardActivity.class, intent).setup().get();
    }

    /** Opens the wizard and goes through steps 1 and 2 to the selfie step. */
    private static KycWizardActivity selfieStep() {
        KycWizardActivity a = open(null);
        click(a, R.id.btnSelectManual);
        click(a, R.id.btnUnderstoodSelfie);
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == android.view.View.VISIBLE;
    }

    private static void grant(String permission) {
        // Granted at application level, so the source launches directly without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Taps the capture button, picks the sheet entry and returns the intent started for a result. */
    private static Intent startSource(Activity a, int captureButton, int sheetEntry) {
        click(a, captureButton);
        // The capture button opens a dialog listing sources, and the entry is clicked inside that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(sheetEntry).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Null when no intent was started for a result.
        return started == null ? null : started.intent;
    }

    /** Takes a photo with the (granted) camera; the camera answers with a bitmap in "data". */
    private static Bitmap takePhoto(Activity a, int captureButton) {
        grant(Manifest.permission.CAMERA);
        Intent capture = startSource(a, captureButton, R.id.layTakePhoto);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The 40 by 30 bitmap comes back in the data extra, the thumbnail form a camera returns.
        // Its width of 40 is what the upload check looks for later.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return photo;
    }

    private static File jpeg(int width, int height) throws Exception {
        File file = File.createTempFile("passport", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real JPEG of the given size, so the app decodes valid data and the preview's width
            // can be compared.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Bitmap preview(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Finds the multipart file part and returns the width of the JPEG it holds. */
    private static int jpegPartWidth(byte[] body, String name, String fileName) {
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets into
        // body and the JPEG can be decoded from the same range.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // The exact part header, CRLF line ends included. Any change in field name, file name,
        // type or spacing makes the search fail.
        String head = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: image/jpeg\r\n\r\n";
        int start = text.indexOf(head);
        assertTrue(name + " part missing", start >= 0);
        start += head.length();
        // The part ends at the CRLF before the next boundary line.
        int end = text.indexOf("\r\n--", start);
        // A JPEG starts with the bytes FF D8, and the length check requires data beyond those two
        // bytes.
        assertTrue(name + " is no JPEG", end > start + 2 && text.startsWith("\u00ff\u00d8", start));
        return BitmapFactory.decodeByteArray(body, start, end - start).getWidth();
    }

    private Uri awaitWhatsappLink(Activity a) {
        // A one-slot array, because the lambda can only assign into an effectively final holder.
        Intent[] started = new Intent[1];
        // Each poll pops the next started activity, and the first non-null one is kept.
        TestServer.await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        Uri link = started[0].getData();
        // Compares only scheme, host and path. The number and message sit in query parameters that
        // the callers read.
        assertEquals("https://api.whatsapp.com/send", link.getScheme() + "://" + link.getHost() + link.getPath());
        return link;
    }

    @Test
    public void wizardTakesSelfieAndGalleryPassportAndSubmitsBoth() throws Exception {
        KycWizardActivity a = open(null);
        assertTrue(shown(a, R.id.layoutStep1));
        click(a, R.id.btnSelectManual);
        assertTrue(shown(a, R.id.layoutStepHowToSelfie));
        assertFalse(shown(a, R.id.layoutStep1));
        click(a, R.id.btnUnderstoodSelfie);
        assertTrue(shown(a, R.id.layoutStepSelfie));
        Button next = a.findViewById(R.id.btnNextSelfie);
        // Next stays disabled until a selfie exists.
        assertFalse(next.isEnabled());

        Bitmap selfie = takePhoto(a, R.id.btnCaptureSelfie);
        // The preview shows the very bitmap object that the camera returned.
        assertSame(selfie, preview(a, R.id.ivSelfiePreview));
        assertTrue(next.isEnabled());
        next.performClick();
        assertTrue(shown(a, R.id.layoutStepPassport));

        // Gallery access is checked against READ_MEDIA_IMAGES, and granting it lets the picker
        // start without a request.
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        Intent pick = startSource(a, R.id.btnCapturePassport, R.id.layChooseGallery);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked image is returned as a file Uri of a 60 by 45 JPEG.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(60, 45))));
        assertEquals(60, preview(a, R.id.ivPassportPreview).getWidth());
        assertTrue(a.findViewById(R.id.btnSubmitKyc).isEnabled());

        // A full path with a leading slash, so the key is used as it is.
        server.reply("/api/kyc/submit", "{\"success\":true,\"message\":\"ok\"}");
        click(a, R.id.btnSubmitKyc);
        // Success moves the wizard to the pending step once the upload has been answered.
        TestServer.await(() -> shown(a, R.id.layoutStepPending));
        assertFalse(shown(a, R.id.layoutStepPassport));
        TestServer.Request sent = server.requestsTo("/api/kyc/submit").get(0);
        assertEquals("POST", sent.method);
        assertTrue(sent.contentType.startsWith("multipart/form-data; boundary="));
        // The plain form field's exact multipart layout: a name line, a blank line, the value and
        // a CRLF.
        assertTrue(sent.text().contains("name=\"verification_type\"\r\n\r\nmanual_work_permit\r\n"));
        // 40 and 60 are the widths of the camera bitmap and the gallery JPEG, so each image landed
        // in its own part.
        assertEquals(40, jpegPartWidth(sent.body, "selfie_image", "selfie.jpg"));
        assertEquals(60, jpegPartWidth(sent.body, "passport_image", "passport.jpg"));
    }

    @Test
    public void pendingStateOpensTheReviewStepWhoseHelpOpensCustomerCare() {
        // Upper-case PENDING opens the review step directly.
        KycWizardActivity a = open("PENDING");
        assertTrue(shown(a, R.id.layoutStepPending));
        assertFalse(shown(a, R.id.layoutStep1));

        click(a, R.id.btnHelp);
        assertEquals(CustomerCareActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The Submit button is enabled only once a passport exists, so the guard is reached the way the
     * app can: the camera selfie is shown but its cache copy cannot be written (a file blocks the
     * cache's images folder), while the passport is stored normally.
     */
    @Test
    public void submitIsRefusedWhenTheSelfieCouldNotBeStored() throws Exception {
        KycWizardActivity a = selfieStep();
        File images = new File(a.getCacheDir(), "images");
        // A plain file named images blocks creating a folder of that name, so the selfie's cache
        // copy fails.
        assertTrue(images.createNewFile());
        takePhoto(a, R.id.btnCaptureSelfie);
        // Removed again so the passport's copy succeeds and Submit becomes enabled.
        assertTrue(images.delete());
        click(a, R.id.btnNextSelfie);
        takePhoto(a, R.id.btnCapturePassport);

        click(a, R.id.btnSubmitKyc);
        // The app refuses with a toast.
        assertEquals("ছবি দুটি সঠিকভাবে ক্যাপচার করুন।", ShadowToast.getTextOfLatestToast());
        // settle lets any request that was sent arrive, so the empty list below means none was
        // made.
        server.settle();
        assertTrue(server.requestsTo("/api/kyc/submit").isEmpty());
    }

    @Test
    public void failedSubmitReenablesTheButtonOnTheSameStep() {
        KycWizardActivity a = selfieStep();
        takePhoto(a, R.id.btnCaptureSelfie);
        click(a, R.id.btnNextSelfie);
        takePhoto(a, R.id.btnCapturePassport);
        Button submit = a.findViewById(R.id.btnSubmitKyc);

        server.reply("/api/kyc/submit", 500, "{}");
        submit.performClick();
        // Already disabled right after the click, before the call returns.
        assertFalse(submit.isEnabled());
        // Enabled again by the failure callback, so this is awaited.
        TestServer.await(submit::isEnabled);
        assertEquals("সার্ভার এরর, পুনরা\u09df চেষ্টা করুন।", ShadowToast.getTextOfLatestToast());
        // The button's label is restored after the failure.
        assertEquals("জমা দিন", submit.getText().toString());

        // An HTTP 200 with success false is also a failure, and its message is shown as the toast.
        server.reply("/api/kyc/submit", "{\"success\":false,\"message\":\"Passport unreadable\"}");
        submit.performClick();
        TestServer.await(submit::isEnabled);
        assertEquals("Passport unreadable", ShadowToast.getTextOfLatestToast());
        // The wizard stays on the passport step.
        assertTrue(shown(a, R.id.layoutStepPassport));
        assertFalse(shown(a, R.id.layoutStepPending));
    }

    @Test
    public void cameraPermissionIsRequestedAndItsDenialLaunchesNothing() {
        KycWizardActivity a = selfieStep();
        click(a, R.id.btnCaptureSelfie);
        ShadowDialog.getLatestDialog().findViewById(R.id.layTakePhoto).performClick();
        // Without the grant, picking the camera requests the permission instead of launching.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(a).getNextStartedActivityForResult(); // Robolectric records the request as a started intent
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);

        // The result is passed straight to the activity with the recorded request code.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("ক্যামেরা পারমিশন আবশ্যক", ShadowToast.getTextOfLatestToast());
        // Denial launches no capture intent.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // A later grant under the same code launches the camera.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void whatsappInterviewSendsTheProfileToTheServersNumber() {
        // The two replies are chained because reply returns the server.
        server.reply("getMyAccount", "{\"success\":true,\"data\":{\"name\":\"Rahim Uddin\",\"phone\":\"+966500000001\","
                        + "\"username\":\"rahim01\",\"country_name\":\"Saudi Arabia\",\"promo_code\":\"RAH123\"}}")
                .reply("/api/kyc/status", "{\"whatsapp_number\":\"+880 1711 222333\"}");
        KycWizardActivity a = open("pending");
        // Lets any calls the activity makes on start finish before the button is clicked.
        server.settle();

        click(a, R.id.btnWhatsappInterview);
        Uri link = awaitWhatsappLink(a);
        // Exactly one status request is made across the opening and the click.
        assertEquals(1, server.requestsTo("/api/kyc/status").size());
        // Only the digits of the server's number remain in the phone parameter.
        assertEquals("8801711222333", link.getQueryParameter("phone"));
        // One labelled line per field, in the order name, username, phone, country name and promo
        // code, joined by newlines.
        assertEquals("নাম: Rahim Uddin\nইউজার আইডি: rahim01\nমোবাইল নম্বর: +966500000001\n"
                + "দেশ: Saudi Arabia\nপ্রোমো কোড: RAH123", link.getQueryParameter("text"));
    }

    @Test
    public void interviewFallsBackToTheFixedNumberAndSessionWhenCallsFail() {
        // Both calls fail, so every value comes from defaults.
        server.reply("getMyAccount", 500, "{}").reply("/api/kyc/status", 500, "{}");
        KycWizardActivity a = open("pending");
        server.settle();

        click(a, R.id.btnWhatsappInterview);
        Uri link = awaitWhatsappLink(a);
        // A fixed fallback number is used in place of the server's.
        assertEquals("8801700000000", link.getQueryParameter("phone"));
        // With no account data, the name and phone are empty, the user id is 0, the country is a
        // fixed text and the promo code is NOT_GENERATED.
        assertEquals("নাম: \nইউজার আইডি: 0\nমোবাইল নম্বর: \nদেশ: বাংলাদেশ\nপ্রোমো কোড: NOT_GENERATED",
                link.getQueryParameter("text"));
    }
}
