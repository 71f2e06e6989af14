/*
 * Runs a five-screen identity check: intro, selfie instructions, selfie capture, passport capture
 * and an under-review screen, and showStep keeps exactly one of them visible for steps 1 to 5.
 * Each capture or retake button opens a bottom sheet offering camera or gallery, and the shared
 * isCapturingSelfie flag set there decides which result handler gets the image, including after a
 * permission prompt. Camera results arrive as a bitmap in the "data" extra, while gallery results
 * arrive as a URI that is downsampled first; both are saved as JPEGs under the cache's images
 * folder, and those file URIs are what gets uploaded. Submitting sends both files to
 * /api/kyc/submit and moves to step 5 on success. Profile fields fetched at startup fill the
 * prefilled message of the WhatsApp interview link.
 */
package com.meldevo.topup.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meldevo.topup.ui.customer_care.CustomerCareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ap;
import unnamed.d12;
import unnamed.e22;
import unnamed.e60;
import unnamed.l2;
import unnamed.m;
import unnamed.o;
import unnamed.o23;
import unnamed.p;
import unnamed.pw0;
import unnamed.r12;
import unnamed.r63;
import unnamed.uf2;
import unnamed.w4;
import unnamed.x22;

/**
 * Holds the wizard's view references and, for each of the two images, a bitmap used for the
 * preview and a file URI used for upload. It also holds profile fields that keep their built-in
 * defaults until fetchUserProfile's callback replaces them.
 */
public class KycWizardActivity extends l2 {
    private static final String TAG = "@@@KycWizardActivity";

    private View btnBack;
    private TextView tvToolbarTitle;
    private View btnHelp;
 
    private View btnClose;

    private View layoutStep1;
    private View layoutStepHowToSelfie;
    private View layoutStepSelfie;
    private View layoutStepPassport;
    private View layoutStepPending;

    private View btnSelectManual;
    private View btnUnderstoodSelfie;
    private View btnCaptureSelfie;
    private View btnRetakeSelfie;
    private Button btnNextSelfie;
    private View btnCapturePassport;
    private View btnRetakePassport;
    private Button btnSubmitKyc;
    private Button btnWhatsappInterview;

    private ImageView ivSelfiePreview;
    private ImageView ivPassportPreview;

    /**
     * The camera handlers set these directly from the result extra, while processSelectedImageUri
     * sets them for gallery picks. That is why the gallery handlers read them right after
     * processing.
     */
    private Bitmap selfieBitmap = null;
    private Bitmap passportBitmap = null;

    /**
     * submitKycRequest refuses to submit while either URI is null. Both point to fixed file names
     * in cache/images, so each retake overwrites the previous file.
     */
    private Uri selfieUri = null;
    private Uri passportUri = null;

    private w4 helper;
    /**
     * The default literal is compared again in launchWhatsAppInterview to tell that no real name
     * was fetched, so both places must keep the same text.
     */
    private String userName = "\u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0\u0995\u09be\u09b0\u09c0";
    private String userPhone = "";
    private String userCountry = "\u09ac\u09be\u0982\u09b2\u09be\u09a6\u09c7\u09b6";
    private String userPromoCode = "";
    private String userId = "";

    /**
     * showImageSourceSelector sets this before any launch. launchCameraIntent and
     * launchGalleryIntent read it later, possibly from the permission callback, so it must already
     * hold the right value before a permission request starts.
     */
    private boolean isCapturingSelfie = true;

    // Activity Result Launchers
    private p selfieCameraLauncher;
    private p passportCameraLauncher;
    private p selfieGalleryLauncher;
    private p passportGalleryLauncher;
    /**
     * A single permission launcher serves both camera and gallery requests. Its callback tells
     * them apart by which permission key appears in the result map.
     */
    private p permissionLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        e60.TransferSecure(this);
        setContentView(x22.activity_kyc_wizard);

        View mainView = findViewById(e22.mainKycWizard);
        // The callback copies four inset values from pw0 onto mainView's padding and returns the
        // insets unchanged.
        o23.FirebaseCore(mainView, (v, insets) -> {
            pw0 systemBars = insets.TransactionSecure(r63.NotificationService.CurrencySync());
            v.setPadding(systemBars.AceMoneyCore_4, systemBars.TransferSecure, systemBars.RemitHandler, systemBars.CurrencySync);
            return insets;
        });

        // helper must exist before fetchUserProfile runs, and initViews must run before showStep,
        // because showStep dereferences the layout and toolbar fields.
        helper = new w4(this);

        initViews();
        setupImageLaunchers();
        fetchUserProfile();

        // A missing extra or any value other than "pending" (compared case-insensitively) opens
        // step 1. Calling equalsIgnoreCase on the literal means a null extra causes no exception.
        String kycState = getIntent().getStringExtra("kyc_state");
        if ("pending".equalsIgnoreCase(kycState)) {
            showStep(5); // Show under review screen
        } else {
            showStep(1); // Show initial screen
        }
    }

    /**
     * Looks up every view by ID and wires the listeners. The buttons only move forward (1 to 2, 2
     * to 3, 3 to 4); back and close both finish the activity rather than going back a step.
     */
    private void initViews() {
        btnBack = findViewById(e22.btnBack);
        tvToolbarTitle = findViewById(e22.tvToolbarTitle);
        btnHelp = findViewById(e22.btnHelp);

        btnClose = findViewById(e22.btnClose);

        layoutStep1 = findViewById(e22.layoutStep1);
        layoutStepHowToSelfie = findViewById(e22.layoutStepHowToSelfie);
        layoutStepSelfie = findViewById(e22.layoutStepSelfie);
        layoutStepPassport = findViewById(e22.layoutStepPassport);
        layoutStepPending = findViewById(e22.layoutStepPending);

        btnSelectManual = findViewById(e22.btnSelectManual);
        btnUnderstoodSelfie = findViewById(e22.btnUnderstoodSelfie);
        btnCaptureSelfie = findViewById(e22.btnCaptureSelfie);
        btnRetakeSelfie = findViewById(e22.btnRetakeSelfie);
        btnNextSelfie = findViewById(e22.btnNextSelfie);
        btnCapturePassport = findViewById(e22.btnCapturePassport);
        btnRetakePassport = findViewById(e22.btnRetakePassport);
        btnSubmitKyc = findViewById(e22.btnSubmitKyc);
        btnWhatsappInterview = findViewById(e22.btnWhatsappInterview);

        ivSelfiePreview = findViewById(e22.ivSelfiePreview);
        ivPassportPreview = findViewById(e22.ivPassportPreview);

        // Click listeners
        btnBack.setOnClickListener(v -> finish());
        btnClose.setOnClickListener(v -> finish());

        btnSelectManual.setOnClickListener(v -> showStep(2));

        btnUnderstoodSelfie.setOnClickListener(v -> {
            showStep(3); // Go to selfie step
        });

        // Capture and retake open the same selector with the selfie flag. A new result simply
        // replaces the earlier bitmap, URI and file.
        btnCaptureSelfie.setOnClickListener(v -> {
            showImageSourceSelector(true);
        });

        btnRetakeSelfie.setOnClickListener(v -> {
            showImageSourceSelector(true);
        });

        btnNextSelfie.setOnClickListener(v -> {
            showStep(4); // Go to Passport step
        });

        btnCapturePassport.setOnClickListener(v -> {
            showImageSourceSelector(false);
        });

        btnRetakePassport.setOnClickListener(v -> {
            showImageSourceSelector(false);
        });

        btnSubmitKyc.setOnClickListener(v -> {
            submitKycRequest();
        });

        btnWhatsappInterview.setOnClickListener(v -> {
            // Calls the status endpoint only to read whatsapp_number. A missing field falls back
            // to a built-in number, and any error uses the same number, so the interview link is
            // attempted either way. A blank promo code is sent as NOT_GENERATED.
            helper.StoreInventoryCore("/api/kyc/status", new w4.NetworkService() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            String whatsappNum = response.optString("whatsapp_number", "+8801700000000");
                            String promoCode = (userPromoCode != null && !userPromoCode.trim().isEmpty())
                                    ? userPromoCode : "NOT_GENERATED";
                            launchWhatsAppInterview(whatsappNum, promoCode);
                        }

                        @Override
                        public void onError(String message, int code, String rawBody) {
                            String promoCode = (userPromoCode != null && !userPromoCode.trim().isEmpty())
                                    ? userPromoCode : "NOT_GENERATED";
                            // Fallback default number
                            launchWhatsAppInterview("+8801700000000", promoCode);
                        }
                    });
        });
    }

    /**
     * Registers four image handlers and one permission handler. Each image handler acts only when
     * the result code is RESULT_OK and the returned intent is non-null, so a cancelled pick leaves
     * the previous image and button state as they were.
     */
    private void setupImageLaunchers() {
        // 1. Camera Launchers
        selfieCameraLauncher = registerForActivityResult(new o(), result -> {
            // The capture intent sets no output location, so the photo is read from the "data"
            // extra as a bitmap. It is shown, then saved to selfie_temp.jpg at quality 90 to get
            // an uploadable URI. If that save returns null, submitKycRequest later rejects the
            // submission.
            if (result.TransferSecure() == Activity.RESULT_OK && result.AceMoneyCore() != null) {
                Bundle extras = result.AceMoneyCore().getExtras();
                if (extras != null) {
                    selfieBitmap = (Bitmap) extras.get("data");
                    if (selfieBitmap != null) {
                        ivSelfiePreview.setPadding(0, 0, 0, 0);
                        ivSelfiePreview.setImageBitmap(selfieBitmap);
                        selfieUri = getUriFromBitmap(selfieBitmap, "selfie_temp.jpg");

                        // Swaps the capture button for retake, enables Next, and restyles it with
                        // the bg_btn_red background tinted with colorPrimary.
                        btnCaptureSelfie.setVisibility(View.GONE);
                        btnRetakeSelfie.setVisibility(View.VISIBLE);
                        btnNextSelfie.setEnabled(true);
                        btnNextSelfie.setBackgroundResource(r12.bg_btn_red);
                        btnNextSelfie.setBackgroundTintList(ap.AuthSecure(this, d12.colorPrimary));
                        }
                    }
                }
        });

        // Mirrors the selfie camera handler for the passport. It writes passport_temp.jpg and
        // enables the submit button instead of Next.
        passportCameraLauncher = registerForActivityResult(new o(), result -> {
            if (result.TransferSecure() == Activity.RESULT_OK && result.AceMoneyCore() != null) {
                Bundle extras = result.AceMoneyCore().getExtras();
                if (extras != null) {
                    passportBitmap = (Bitmap) extras.get("data");
                    if (passportBitmap != null) {
                        ivPassportPreview.setPadding(0, 0, 0, 0);
                        ivPassportPreview.setImageBitmap(passportBitmap);
                        passportUri = getUriFromBitmap(passportBitmap, "passport_temp.jpg");

                        btnCapturePassport.setVisibility(View.GONE);
                        btnRetakePassport.setVisibility(View.VISIBLE);
                        btnSubmitKyc.setEnabled(true);
                        btnSubmitKyc.setBackgroundResource(r12.bg_btn_red);
                        btnSubmitKyc.setBackgroundTintList(ap.AuthSecure(this, d12.colorPrimary));
                        }
                    }
                }
        });

        // 2. Gallery Launchers
        selfieGalleryLauncher = registerForActivityResult(new o(), result -> {
            // The picked URI is downsampled and re-encoded into selfie_temp.jpg.
            // processSelectedImageUri also stores the decoded bitmap into selfieBitmap, so the
            // preview uses that field right after the call. If processing fails, a toast is shown
            // and the earlier state is kept.
            if (result.TransferSecure() == Activity.RESULT_OK && result.AceMoneyCore() != null) {
                Uri selectedImageUri = result.AceMoneyCore().getData();
                if (selectedImageUri != null) {
                    Uri compressedUri = processSelectedImageUri(selectedImageUri, "selfie_temp.jpg", true);
                    if (compressedUri != null && selfieBitmap != null) {
                        selfieUri = compressedUri;
                        ivSelfiePreview.setPadding(0, 0, 0, 0);
                        ivSelfiePreview.setImageBitmap(selfieBitmap);

                        btnCaptureSelfie.setVisibility(View.GONE);
                        btnRetakeSelfie.setVisibility(View.VISIBLE);
                        btnNextSelfie.setEnabled(true);
                        btnNextSelfie.setBackgroundResource(r12.bg_btn_red);
                        btnNextSelfie.setBackgroundTintList(ap.AuthSecure(this, d12.colorPrimary));
                        } else {
                        Toast.makeText(this, "\u099b\u09ac\u09bf\u099f\u09bf \u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964 \u09aa\u09c1\u09a8\u09b0\u09be\u09af\u09bc \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        });

        passportGalleryLauncher = registerForActivityResult(new o(), result -> {
            // Mirrors the selfie gallery handler, using passport_temp.jpg and the false flag so
            // that passportBitmap is the field that gets filled.
            if (result.TransferSecure() == Activity.RESULT_OK && result.AceMoneyCore() != null) {
                Uri selectedImageUri = result.AceMoneyCore().getData();
                if (selectedImageUri != null) {
                    Uri compressedUri = processSelectedImageUri(selectedImageUri, "passport_temp.jpg", false);
                    if (compressedUri != null && passportBitmap != null) {
                        passportUri = compressedUri;
                        ivPassportPreview.setPadding(0, 0, 0, 0);
                        ivPassportPreview.setImageBitmap(passportBitmap);

                        btnCapturePassport.setVisibility(View.GONE);
                        btnRetakePassport.setVisibility(View.VISIBLE);
                        btnSubmitKyc.setEnabled(true);
                        btnSubmitKyc.setBackgroundResource(r12.bg_btn_red);
                        btnSubmitKyc.setBackgroundTintList(ap.AuthSecure(this, d12.colorPrimary));
                        } else {
                        Toast.makeText(this, "\u099b\u09ac\u09bf\u099f\u09bf \u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964 \u09aa\u09c1\u09a8\u09b0\u09be\u09af\u09bc \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        });

        // 3. Permission Request Launcher
        permissionLauncher = registerForActivityResult(new m(), permissions -> {
            // Keys that were not requested come back as null. For example, a camera request has
            // only the CAMERA key, so the first branch runs; an API 33 gallery request has only
            // READ_MEDIA_IMAGES, so the first two values are null and the second branch runs. A
            // map with none of these keys does nothing.
            Boolean cameraGranted = permissions.get(Manifest.permission.CAMERA);
            Boolean readStorageGranted = permissions.get(Manifest.permission.READ_EXTERNAL_STORAGE);
            Boolean readMediaImagesGranted = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                readMediaImagesGranted = permissions.get(Manifest.permission.READ_MEDIA_IMAGES);
            }

            // Determine if this was a camera permission request or gallery permission request based on keys
            if (cameraGranted != null) {
                if (cameraGranted) {
                    launchCameraIntent();
                } else {
                    Toast.makeText(this, "\u0995\u09cd\u09af\u09be\u09ae\u09c7\u09b0\u09be \u09aa\u09be\u09b0\u09ae\u09bf\u09b6\u09a8 \u0986\u09ac\u09b6\u09cd\u09af\u0995", Toast.LENGTH_SHORT).show();
                }
            } else if (readStorageGranted != null || readMediaImagesGranted != null) {
                // Either storage grant is enough to open the gallery, whichever key the current
                // SDK level requested.
                boolean granted = (readStorageGranted != null && readStorageGranted) ||
                        (readMediaImagesGranted != null && readMediaImagesGranted);
                if (granted) {
                    launchGalleryIntent();
                } else {
                    Toast.makeText(this, "\u0997\u09cd\u09af\u09be\u09b2\u09be\u09b0\u09bf \u09aa\u09be\u09b0\u09ae\u09bf\u09b6\u09a8 \u0986\u09ac\u09b6\u09cd\u09af\u0995", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When ap.AceMoneyCore(this, CAMERA) returns anything other than PERMISSION_GRANTED, the
     * launch is deferred to the permission callback, which calls launchCameraIntent if the
     * permission is granted.
     */
    private void checkAndRequestCameraPermissions() {
        if (ap.AceMoneyCore(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.AceMoneyCore(new String[]{Manifest.permission.CAMERA});
        } else {
            launchCameraIntent();
        }
    }

    private void checkAndRequestGalleryPermissions() {
        // Picks the permission by SDK level: READ_MEDIA_IMAGES from API 33 on and
        // READ_EXTERNAL_STORAGE before that. These are the same keys the permission callback
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (Tiramisu) uses READ_MEDIA_IMAGES
            if (ap.AceMoneyCore(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.AceMoneyCore(new String[]{Manifest.permission.READ_MEDIA_IMAGES});
            } else {
                launchGalleryIntent();
            }
        } else {
            // Older versions use READ_EXTERNAL_STORAGE
            if (ap.AceMoneyCore(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.AceMoneyCore(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            } else {
                launchGalleryIntent();
            }
        }
    }

    private void launchCameraIntent() {
        // Without an output extra, the camera returns its image only as the "data" bitmap that the
        // camera handlers read.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isCapturingSelfie) {
            selfieCameraLauncher.AceMoneyCore(takePictureIntent);
        } else {
            passportCameraLauncher.AceMoneyCore(takePictureIntent);
        }
    }

    private void launchGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (isCapturingSelfie) {
            selfieGalleryLauncher.AceMoneyCore(intent);
        } else {
            passportGalleryLauncher.AceMoneyCore(intent);
        }
    }

    /**
     * Sets the routing flag before anything else, so the camera, gallery and permission callbacks
     * send the result to the right image. The title view is null-checked, but the three option
     * views are not, so the dialog layout must contain them.
     */
    private void showImageSourceSelector(boolean isSelfie) {
        isCapturingSelfie = isSelfie;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(x22.dialog_select_upload_source, null);
        bottomSheetDialog.setContentView(view);

        // Label title update programmatically based on action
        TextView tvTitle = view.findViewById(e22.tvDialogTitle);
        if (tvTitle != null) {
            tvTitle.setText(isSelfie ? "Upload Selfie" : "Upload Passport");
        }

        // 1. Take Photo using Camera
        View layTakePhoto = view.findViewById(e22.layTakePhoto);
        // The sheet is dismissed before the permission check, so a system permission prompt
        // appears over the activity rather than over the sheet.
        layTakePhoto.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            checkAndRequestCameraPermissions();
        });

        // 2. Choose from Gallery
        View layChooseGallery = view.findViewById(e22.layChooseGallery);
        layChooseGallery.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            checkAndRequestGalleryPermissions();
        });

        // 3. Cancel selection
        View layCancel = view.findViewById(e22.layCancel);
        layCancel.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();
    }

    /**
     * Steps 1 to 5 each show one layout; any other number hides all five. The toolbar is reset
     * first (both buttons hidden, title in text_black) and then adjusted per step. For step 3,
     * only layoutStepSelfie is visible, the title uses colorPrimary, and neither button shows.
     */
    private void showStep(int step) {
        layoutStep1.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        layoutStepHowToSelfie.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        layoutStepSelfie.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        layoutStepPassport.setVisibility(step == 4 ? View.VISIBLE : View.GONE);
        layoutStepPending.setVisibility(step == 5 ? View.VISIBLE : View.GONE);

        // Toggle UI elements based on layout step
        btnHelp.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        tvToolbarTitle.setTextColor(ap.CurrencySync(this, d12.text_black));

        if (step == 1) {
            // Profile completion title with Help button
            tvToolbarTitle.setText("\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u0995\u09ae\u09aa\u09cd\u09b2\u09bf\u099f");
            btnHelp.setVisibility(View.VISIBLE);
        } else if (step == 2) {
            // Selfie instructions title with Close button
            tvToolbarTitle.setText("\u0995\u09bf\u09ad\u09be\u09ac\u09c7 \u09b8\u09c7\u09b2\u09ab\u09bf \u09a4\u09c1\u09b2\u09ac\u09cb?");
            btnClose.setVisibility(View.VISIBLE);
        } else if (step == 3) {
            // Selfie title in red, no right button
            tvToolbarTitle.setText("\u09b8\u09c7\u09b2\u09ab\u09bf");
            tvToolbarTitle.setTextColor(ap.CurrencySync(this, d12.colorPrimary));
        } else if (step == 4) {
            // Passport title in red, no right button
            tvToolbarTitle.setText("\u09aa\u09be\u09b8\u09aa\u09cb\u09b0\u09cd\u099f");
            tvToolbarTitle.setTextColor(ap.CurrencySync(this, d12.colorPrimary));
        } else if (step == 5) {
            // Empty title with Help button
            tvToolbarTitle.setText("");
            btnHelp.setVisibility(View.VISIBLE);
        }

        // The help listener is assigned on every call and opens CustomerCareActivity, so it works
        // on whichever step shows the button.
        btnHelp.setOnClickListener(v -> {
            Intent intent = new Intent(KycWizardActivity.this, CustomerCareActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Creates cache/images if needed, writes the bitmap as JPEG at quality 90 under the given
     * name, and returns a file URI. An IOException is logged and returns null.
     */
    private Uri getUriFromBitmap(Bitmap bitmap, String filename) {
        try {
            File cacheDir = new File(getCacheDir(), "images");
            cacheDir.mkdirs();
            File imageFile = new File(cacheDir, filename);
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return Uri.fromFile(imageFile);
        } catch (IOException e) {
            Log.e(TAG, "Error saving temporary bitmap", e);
            return null;
        }
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions. The
     * sample size is the longer side divided by 1200 using integer division. For example,
     * 4000×3000 gives 4000/1200 = 3, and 2000×1000 gives 1, so there is no reduction. Any
     * exception, including a failed stream open, is logged and returns null.
     */
    private Bitmap decodeUriToBitmap(Uri uri) {
        try {
            // First pass: decode image bounds to calculate scale
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            int maxDim = 1200;

            if (width > maxDim || height > maxDim) {
                int maxSize = Math.max(width, height);
                inSampleSize = maxSize / maxDim;
            }

            // Second pass: decode scaled bitmap
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            inputStream = getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Error decoding URI to Bitmap", e);
            return null;
        }
    }

    /**
     * Decodes a downsampled copy, writes it as JPEG at quality 80 to cache/images/tempName, and
     * only then stores the bitmap into the selfie or passport field according to isSelfie. A
     * failure before that assignment returns null and leaves the field unchanged.
     */
    private Uri processSelectedImageUri(Uri sourceUri, String tempName, boolean isSelfie) {
        try {
            Bitmap scaledBitmap = decodeUriToBitmap(sourceUri);
            if (scaledBitmap == null) return null;

            // Save in temp cache under "images" folder
            File cacheDir = new File(getCacheDir(), "images");
            cacheDir.mkdirs();

            File imageFile = new File(cacheDir, tempName);
            FileOutputStream fos = new FileOutputStream(imageFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();

            // Keep the decoded bitmap for the preview
            if (isSelfie) {
                selfieBitmap = scaledBitmap;
            } else {
                passportBitmap = scaledBitmap;
            }

            return Uri.fromFile(imageFile);
        } catch (Exception e) {
            Log.e(TAG, "Error processing selected image URI", e);
            return null;
        }
    }

    /**
     * Requests getMyAccount and replaces the profile fields only when success is true and a data
     * object is present. Missing keys fall back to the same defaults as the field initializers.
     * Errors are only logged, so the defaults stay.
     */
    private void fetchUserProfile() {
        helper.StoreInventoryCore("getMyAccount", new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.optBoolean("success", false)) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            userName = data.optString("name", "\u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0\u0995\u09be\u09b0\u09c0");
                            userPhone = data.optString("phone", "");
                            userId = data.optString("username", "");
                            userCountry = data.optString("country_name", "\u09ac\u09be\u0982\u09b2\u09be\u09a6\u09c7\u09b6");
                            userPromoCode = data.optString("promo_code", "");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse account response", e);
                }
            }

            @Override
            public void onError(String message, int statusCode, String rawBody) {
                Log.e(TAG, "Profile fetch error: " + message);
            }
        });
    }

    /**
     * Builds the interview message and opens a WhatsApp send link. Phone, name and ID each fall
     * back to values from a new uf2 when blank, and the name also falls back when it still equals
     * the default literal. Country has no fallback.
     */
    private void launchWhatsAppInterview(String whatsappNumber, String promoCode) {
        uf2 sessionManager = new uf2(this);
        String userPhoneForMsg = (userPhone != null && !userPhone.trim().isEmpty()) ? userPhone : sessionManager.NetworkService();
        String userNameForMsg = (userName != null && !userName.trim().isEmpty() && !userName.equals("\u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0\u0995\u09be\u09b0\u09c0")) ? userName : sessionManager.DatabaseCore();
        String userIdForMsg = (userId != null && !userId.trim().isEmpty()) ? userId : String.valueOf(sessionManager.TransactionSecure());

        // The message has five labelled lines, and Uri.encode below keeps the newlines and
        // non-ASCII text intact inside the query string.
        String message = "\u09a8\u09be\u09ae: " + userNameForMsg + "\n" +
                "\u0987\u0989\u099c\u09be\u09b0 \u0986\u0987\u09a1\u09bf: " + userIdForMsg + "\n" +
                "\u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09a8\u09ae\u09cd\u09ac\u09b0: " + userPhoneForMsg + "\n" +
                "\u09a6\u09c7\u09b6: " + userCountry + "\n" +
                "\u09aa\u09cd\u09b0\u09cb\u09ae\u09cb \u0995\u09cb\u09a1: " + promoCode;

        String cleanNum = "";
        if (whatsappNumber != null) {
            // Removes all whitespace and any leading plus signs. For example, "+12 345 678"
            // becomes "12345678", which is the form the phone parameter is given here.
            cleanNum = whatsappNumber.replaceAll("\\s+", "").replaceAll("^\\++", "");
        }

        try {
            // The first attempt targets the com.whatsapp package. If starting it throws, the same
            // link is retried without a package so another handler can open it, and a toast is
            // shown only if that also fails.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + cleanNum + "&text=" + Uri.encode(message)));
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + cleanNum + "&text=" + Uri.encode(message)));
                startActivity(fallbackIntent);
            } catch (Exception ex) {
                Toast.makeText(this, "\u09b9\u09cb\u09af\u09bc\u09be\u099f\u09b8\u0985\u09cd\u09af\u09be\u09aa \u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf, \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09ae\u09cd\u09af\u09be\u09a8\u09c1\u09df\u09be\u09b2\u09bf \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Needs both file URIs before doing anything. The button is disabled and relabelled while the
     * request is in flight, which blocks repeat taps until a callback restores it.
     */
    private void submitKycRequest() {
        if (selfieUri == null || passportUri == null) {
            Toast.makeText(this, "\u099b\u09ac\u09bf \u09a6\u09c1\u099f\u09bf \u09b8\u09a0\u09bf\u0995\u09ad\u09be\u09ac\u09c7 \u0995\u09cd\u09af\u09be\u09aa\u099a\u09be\u09b0 \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "\u0995\u09c7\u0993\u09df\u09be\u0987\u09b8\u09bf \u0986\u09ac\u09c7\u09a6\u09a8 \u099c\u09ae\u09be \u09a6\u09c7\u0993\u09df\u09be \u09b9\u099a\u09cd\u099b\u09c7...", Toast.LENGTH_LONG).show();
        btnSubmitKyc.setEnabled(false);
        btnSubmitKyc.setText("\u099c\u09ae\u09be \u09b9\u099a\u09cd\u099b\u09c7...");

        // Convert Uris to file upload selection objects
        w4.TransactionSecure selfieFile = helper.ExchangeRatesCore(selfieUri, "selfie.jpg", "image/jpeg");
        w4.TransactionSecure passportFile = helper.ExchangeRatesCore(passportUri, "passport.jpg", "image/jpeg");

        if (selfieFile == null || passportFile == null) {
            Toast.makeText(this, "\u09ab\u09be\u0987\u09b2 \u09a4\u09c8\u09b0\u09bf \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
            btnSubmitKyc.setEnabled(true);
            btnSubmitKyc.setText("\u099c\u09ae\u09be \u09a6\u09bf\u09a8");
            return;
        }

        // Sends verification_type=manual_work_permit along with the two files under selfie_image
        // and passport_image.
        Map<String, String> params = new HashMap<>();
        params.put("verification_type", "manual_work_permit");

        Map<String, w4.TransactionSecure> files = new HashMap<>();
        files.put("selfie_image", selfieFile);
        files.put("passport_image", passportFile);

        helper.LanguageSelector("/api/kyc/submit", params, files, new w4.NetworkService() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "KYC Submission success: " + response.toString());
                boolean success = response.optBoolean("success", false);
                // A response with success true moves to the under-review step. Otherwise the
                // server's message is shown, or a built-in message if none is given, and the
                // button is restored for another try.
                if (success) {
                    Toast.makeText(KycWizardActivity.this, "\u0995\u09c7\u0993\u09df\u09be\u0987\u09b8\u09bf \u09b8\u09ab\u09b2\u09ad\u09be\u09ac\u09c7 \u099c\u09ae\u09be \u09b9\u09df\u09c7\u099b\u09c7!", Toast.LENGTH_SHORT).show();
                    // Show status submitted review layout
                    showStep(5);
                } else {
                    String msg = response.optString("message", "\u0986\u09ac\u09c7\u09a6\u09a8 \u0997\u09cd\u09b0\u09b9\u09a3\u09c7 \u09ac\u09cd\u09af\u09b0\u09cd\u09a5 \u09b9\u09df\u09c7\u099b\u09c7\u0964");
                    Toast.makeText(KycWizardActivity.this, msg, Toast.LENGTH_LONG).show();
                    btnSubmitKyc.setEnabled(true);
                    btnSubmitKyc.setText("\u099c\u09ae\u09be \u09a6\u09bf\u09a8");
                }
            }

            @Override
            public void onError(String message, int statusCode, String rawBody) {
                // On error, a generic toast is shown and the button is re-enabled with its
                // original label so the user can resubmit the same files.
                Log.e(TAG, "KYC submit failed: " + message);
                Toast.makeText(KycWizardActivity.this, "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u098f\u09b0\u09b0, \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964", Toast.LENGTH_LONG).show();
                btnSubmitKyc.setEnabled(true);
                btnSubmitKyc.setText("\u099c\u09ae\u09be \u09a6\u09bf\u09a8");
            }
        });
    }
}
