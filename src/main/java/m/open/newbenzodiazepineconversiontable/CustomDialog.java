/*
 * Builds the disclaimer pop-up as a dialog fragment, which MainActivity shows on first run and
 * from its menu. The text is one fixed string with blank lines between its paragraphs, and a
 * single button closes the dialog.
 */
package m.open.newbenzodiazepineconversiontable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

public class CustomDialog extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Two platform line separators make one empty line between paragraphs of the message.
        String newline = System.getProperty("line.separator");
        String linebreak = newline + newline;
        builder.setTitle("Disclaimer");
        builder.setMessage("Warning! This app is for education purposes only and not to be used in patient care settings. Please refer to your physician in questions regarding your medications." +
                        linebreak + "All dose units are in milligrams (mg). Below the name of the drug is the half-life of elimination of that drug. Drugs which have a pharmacologically active metabolite are marked thus separately." +
                        linebreak + "Data was last updated in December 15th, 2018. Reference: https://www.benzo.org.uk/bzequiv.htm" +
                        linebreak + "Icon made by Freepik from www.flaticon.com " +
                        linebreak + "Created by: dr. Alex Example, MD");
        // The listener does nothing; an AlertDialog button dismisses the dialog by itself, so the
        // click only closes it.
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
}
