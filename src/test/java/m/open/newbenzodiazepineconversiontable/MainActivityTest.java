/*
 * Drives MainActivity under Robolectric to check the first-launch disclaimer, dose conversion
 * across the ten drug fields, reset, and the menu entry that reopens the disclaimer. Each test
 * starts a fresh activity through launch or convert and reads results back through texts in FIELDS
 * order. Dialog checks go through disclaimer, and pressOk idles the main looper so the dismissal
 * has taken effect before anything is asserted.
 */
package m.open.newbenzodiazepineconversiontable;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: texts and the expected strings in the tests follow it, from Diazepam
     * first to Zopiclone last.
     */
    private static final int[] FIELDS = {R.id.editDiazepam, R.id.editChlordiazepoxide, R.id.editClonazepam,
            R.id.editAlprazolam, R.id.editLorazepam, R.id.editOxazepam, R.id.editTemazepam, R.id.editZaleplon,
            R.id.editZolpidem, R.id.editZopiclone};

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog disclaimer(MainActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // Returns null when no fragment is registered under the tag, which the tests read as the
        // disclaimer being gone.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static void pressOk(MainActivity activity) {
        disclaimer(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the click, such as removing the fragment, before the caller
        // asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static MainActivity convert(int field, String dose) {
        MainActivity activity = launch();
        EditText edit = activity.findViewById(field);
        edit.setText(dose);
        // The conversion is driven by the Done editor action, as a keyboard submit would do.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return activity;
    }

    private static String texts(MainActivity activity) {
        StringBuilder all = new StringBuilder();
        for (int field : FIELDS) {
            all.append(((EditText) activity.findViewById(field)).getText()).append(' ');
        }
        // Empty fields still add a space, so trim matters: with nothing converted the result is
        // "", and with one field filled it is just that field's text, as with ".".
        return all.toString().trim();
    }

    @Test
    public void firstLaunchShowsDisclaimerOnceAndOkClosesIt() {
        MainActivity activity = launch();
        assertTrue(disclaimer(activity).isShowing());
        assertEquals("1.0", activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("ver", ""));
        pressOk(activity);
        assertNull(disclaimer(activity));
        // A second launch in the same test reads the stored version and shows no disclaimer.
        assertNull(disclaimer(launch()));
    }

    @Test
    public void doneConvertsToEveryDrugHighlightsTheRowAndLocksTheFields() {
        MainActivity activity = convert(R.id.editClonazepam, "1");
        // Clonazepam 1 maps to 20 Diazepam and 50 Chlordiazepoxide, down to 30 Zopiclone, and the
        // entered 1 stays as typed.
        assertEquals("20 50 1 1 2 40 40 40 40 30", texts(activity));
        assertEquals(activity.getResources().getColor(R.color.colorHighlightbackground),
                ((ColorDrawable) activity.findViewById(R.id.layoutClonazepam).getBackground()).getColor());
        for (int field : FIELDS) {
            assertFalse(activity.findViewById(field).isFocusable());
        }
        // A lone dot is not a number, so no other field is filled and the field stays editable.
        MainActivity noNumber = convert(R.id.editClonazepam, ".");
        assertEquals(".", texts(noNumber));
        assertTrue(noNumber.findViewById(R.id.editClonazepam).isFocusable());
    }

    @Test
    public void resultLongerThanFourCharactersShowsErr() {
        // From 500 Diazepam, the results 25, 50 and 750 are shown, and the larger ones are
        // expected as ERR.
        assertEquals("500 ERR 25 25 50 ERR ERR ERR ERR 750", texts(convert(R.id.editDiazepam, "500")));
    }

    @Test
    public void resetStartsAFreshEditableScreen() {
        MainActivity activity = convert(R.id.editClonazepam, "1");
        activity.findViewById(R.id.resetbutton).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The captured restart intent is launched by hand, since Robolectric records started
        // activities without running them.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("", texts(fresh));
        for (int field : FIELDS) {
            assertTrue(fresh.findViewById(field).isFocusable());
        }
    }

    @Test
    public void menuItemOpensTheDisclaimer() {
        MainActivity activity = launch();
        pressOk(activity);
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        // True means the menu item was handled; idling then lets the dialog fragment be added.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = disclaimer(activity);
        assertTrue(dialog.isShowing());
        assertEquals("Disclaimer", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Warning!"));
        pressOk(activity);
        assertFalse(dialog.isShowing());
    }
}
