/*
 * Robolectric tests that drive the business card screens end to end. TestSupport logs in a given
 * account; openCardScreen grants the camera; scan feeds a scanner result back into
 * BusinessCardDetailsStatic; contact reads the saved row straight from the user's database. The
 * tests check what a scan stores, whether a CMS id arrives, the toasts shown, the user's own QR
 * code, and the listing and card editor with its export. Where a result is not there at once,
 * assertions wait through TestSupport.waitFor.
 */
package com.zenletor.conference2019;

import static com.zenletor.conference2019.TestSupport.settings;
import static com.zenletor.conference2019.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both the runtime permission and the camera feature are set before the activity is built, so
     * the reader button goes straight to the scanner. The permission test builds the screen
     * without them to see the request instead.
     */
    private BusinessCardDetailsStatic openCardScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return Robolectric.buildActivity(BusinessCardDetailsStatic.class).setup().get();
    }

    /** Presses the reader button and hands the scanner's result back. */
    private void scan(BusinessCardDetailsStatic screen, String code) {
        screen.findViewById(R.id.qrreaderButton).performClick();
        // The scanner is expected to be started for a result. receiveResult then delivers the code
        // in "SCAN_RESULT" to the screen's onActivityResult, as the scanner would.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ZBarScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    private static String[] contact(int id) {
        // Each call opens its own DataBaseHelperChecklist, so every read sees what the screen has
        // written by then. For an id that is not stored, it returns sixteen empty strings.
        DataBaseHelperChecklist db = new DataBaseHelperChecklist(RuntimeEnvironment.getApplication(), settings().getString("dataPath", ""));
        db.openDataBase();
        String[] contact = db.getContacts(id);
        db.close();
        return contact;
    }

    @Test
    public void leadScannerStoresScanOnceKeepsTheCmsIdAndToastsAnUnknownBadge() {
        TestSupport.login("laura.hughes@example.com", "scan2019");
        BusinessCardDetailsStatic screen = openCardScreen();
        // A lead-scanner login gets the scanner title and shows neither its own QR code nor the
        // button beside it.
        assertEquals("Lead Scanner", ((TextView) screen.findViewById(R.id.titleInfo)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.QRCode).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.saveQRbutton).getVisibility());

        scan(screen, "soneill");
        // Index 13 is cmsID, which is 0 when a contact is inserted. The wait ends once local
        // contact 2 holds a non-zero CMS id.
        TestSupport.waitFor(() -> !contact(2)[13].equals("0"));
        String[] stored = contact(2);
        assertEquals("O'Neill", stored[1]);
        assertEquals("Shannon Labs", stored[2]);
        assertEquals("sean.oneill@example.com", stored[5]);

        // Scanning the same badge again must leave the CMS id unchanged; a toast reports the
        // duplicate.
        scan(screen, "soneill");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The user already exists"));
        assertEquals(stored[13], contact(2)[13]);

        // A username that is not in the users table yields only a toast.
        scan(screen, "nobody");
        assertEquals("The user could not be found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leadScannerOfflineStoresScanLocallyOnly() {
        TestSupport.login("laura.hughes@example.com", "scan2019");
        BusinessCardDetailsStatic screen = openCardScreen();
        // Clearing the active network makes ConnectionDetector report no connection, so the scan
        // stays local and cmsID keeps its default of 0.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);

        scan(screen, "pshah");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("saved locally only, no internet connection"));
        assertEquals("0", contact(3)[13]);
    }

    @Test
    public void readerWithoutCameraPermissionAsksForItAndToastsTheAnswer() {
        TestSupport.login("sean.oneill@example.com", "oneill2019");
        // The screen is built without granting the camera, so the reader button requests the
        // permission. The test then answers the request itself by calling
        // onRequestPermissionsResult with a denial.
        BusinessCardDetailsStatic screen = Robolectric.buildActivity(BusinessCardDetailsStatic.class).setup().get();

        screen.findViewById(R.id.qrreaderButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attendeeSeesOwnQrCodeStoresScansLocallyAndOpensProfile() throws Exception {
        TestSupport.login("sean.oneill@example.com", "oneill2019");
        BusinessCardDetailsStatic screen = openCardScreen();
        assertEquals("Your business card details", ((TextView) screen.findViewById(R.id.titleInfo)).getText().toString());
        // The user's own QR code is taken from the ImageView's bitmap and decoded with ZXing's
        // reader; the result must be the account's username.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.QRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels fills ARGB ints row by row, the layout RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("soneill", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        scan(screen, "pshah");
        // For this attendee account, the scan is stored locally only: the contact row is present
        // and its cmsID stays 0.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The contact has been saved locally only"));
        assertEquals("Shah", contact(3)[1]);
        assertEquals("0", contact(3)[13]);

        // The save button is expected to open a page. The started intent is replayed into
        // WebDisplay, and the URL its WebView loaded must equal the intent's "link" extra.
        screen.findViewById(R.id.saveQRbutton).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        WebDisplay page = Robolectric.buildActivity(WebDisplay.class, profile).setup().get();
        String link = shadowOf((WebView) TestSupport.content(page)).getLastLoadedUrl();
        assertEquals(profile.getStringExtra("link"), link);
        // The same link is then fetched through DataLoader, and the body must contain the
        // account's email.
        try (InputStream body = new DataLoader().secureLoadData(link)) {
            assertTrue(new Scanner(body).useDelimiter("\\A").next().contains("sean.oneill@example.com"));
        }
    }

    @Test
    public void listingOpensCardWhoseNotesAndFlagsAreSavedAndSent() {
        TestSupport.login("laura.hughes@example.com", "scan2019");
        BusinessCardDetailsStatic screen = openCardScreen();
        scan(screen, "soneill");
        TestSupport.waitFor(() -> !contact(2)[13].equals("0"));

        screen.findViewById(R.id.viewcontactsButton).performClick();
        // The listing is built from the intent the card screen started, so it opens as it would in
        // the app.
        BusinessCardListingStatic listing = Robolectric.buildActivity(BusinessCardListingStatic.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = (ListView) TestSupport.content(listing);
        // populateItems makes the ListView create its rows, so items and clicks can be checked
        // without a layout pass.
        shadowOf(list).populateItems();
        assertEquals("Sean O'Neill", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(listing).getNextStartedActivity();
        // The click must pass the contact's local id, 2, rather than the list position 0.
        assertEquals(2, open.getIntExtra("contactID", 0));

        BusinessCardStatic card = Robolectric.buildActivity(BusinessCardStatic.class, open).setup().get();
        assertEquals("Sean O'Neill", ((TextView) card.findViewById(R.id.NameLabel)).getText().toString());
        ((EditText) card.findViewById(R.id.about)).setText("Wants a demo, call O'Neill");
        // Checking radioOne must store visitorToStand as 1 while followUp stays 0, as the
        // saved[14] and saved[15] checks show.
        card.findViewById(R.id.radioOne).performClick();
        card.findViewById(R.id.saveButton).performClick();
        // The wait ends when the update toast appears; the notes and both flags are then read back
        // at [12], [14] and [15].
        TestSupport.waitFor(() -> "The additional information for this contact have been updated.".equals(ShadowToast.getTextOfLatestToast()));
        String[] saved = contact(2);
        assertEquals("Wants a demo, call O'Neill", saved[12]);
        assertEquals("1", saved[14]);
        assertEquals("0", saved[15]);

        // deleteButton is expected to start an ACTION_INSERT intent for the device's contacts app,
        // carrying the card's full name.
        card.findViewById(R.id.deleteButton).performClick();
        Intent device = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, device.getAction());
        assertEquals("Sean O'Neill", device.getCharSequenceExtra(ContactsContract.Intents.Insert.NAME).toString());
        // Pressing back on the card must start the listing again as a new activity.
        card.onBackPressed();
        assertEquals(BusinessCardListingStatic.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }
}
