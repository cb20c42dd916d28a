/*
 * Starts MainActivity under Robolectric and reports whether the disclaimer dialog is showing. If
 * both the drug and dose system properties are set, it types the dose into that drug's field and
 * submits it. It then prints each row's label and value.
 */
package m.open.newbenzodiazepineconversiontable;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts MainActivity as a device would. Not a test; run it with
 * mvn -B -q test -Dtest=Launch [-Ddrug=Clonazepam -Ddose=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment disclaimer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        System.out.println("Disclaimer showing: " + (disclaimer != null && disclaimer.getDialog().isShowing()));
        String drug = System.getProperty("drug"), dose = System.getProperty("dose");
        if (drug != null && dose != null) {
            // The field id is looked up by resource name, so drug must match the suffix of an edit
            // id exactly, such as Clonazepam for editClonazepam; an unknown name leaves edit null
            // and the next line throws.
            EditText edit = activity.findViewById(activity.getResources().getIdentifier("edit" + drug, "id", activity.getPackageName()));
            edit.setText(dose);
            edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // Rows are found as the siblings of the Diazepam layout; only RelativeLayout children are
        // printed, with their first two children taken as label and value.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layoutDiazepam).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) row;
                System.out.println(((TextView) layout.getChildAt(0)).getText() + ": " + ((TextView) layout.getChildAt(1)).getText());
            }
        }
    }
}
