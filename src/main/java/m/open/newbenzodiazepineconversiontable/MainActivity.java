/*
 * Converts a dose typed into any one of ten fields into matching doses for all ten, using diazepam
 * as the common unit. Each field's Done action parses its text and calls ConvertValues with the
 * field's index, 0 to 9. That index picks a multiplier into diazepam milligrams, and a second
 * factor per row turns the diazepam amount back into each row's dose. Each result is rounded to
 * the nearest half, formatted and written back, and then every field is locked. A new value needs
 * Reset, which relaunches the activity. The disclaimer dialog appears on the first launch of each
 * app version and from the options menu.
 */
package m.open.newbenzodiazepineconversiontable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity {

    /**
     * These ten fields are both input and output, and their order matches the indices 0 to 9 used
     * by ConvertValues and its listeners.
     */
    private EditText editDiazepam, editChlordiazepoxide, editClonazepam, editAlprazolam, editLorazepam, editOxazepam, editTemazepam, editZaleplon, editZolpidem, editZopiclone;
    private Button resetbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // The toolbar becomes the action bar so the menu built in onCreateOptionsMenu appears on
        // it.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

        // Reset starts a fresh instance of this activity in place of this one, because after one
        // conversion every field is read-only.
        resetbutton = findViewById(R.id.resetbutton);
        resetbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent restartintent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(restartintent);
                // Finishing this instance keeps Back from returning to the old locked screen.
                finish();
                Log.d("MainActivity", "RESET");
            }
        });

        //when the keyboard's "done" action is pressed we'll call ConvertValues function

        editDiazepam = findViewById(R.id.editDiazepam);
        // Each field handles only the keyboard's Done action on a number; other actions, and Done on
        // an empty field or a lone ".", return false so the default handling still runs.
        editDiazepam.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // Index 0 is the diazepam row, whose multiplier is 1, so the typed value
                        // is already the diazepam amount.
                        ConvertValues(0, Double.parseDouble(editDiazepam.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });

        // This listener and the ones after it follow the same pattern, each passing its own index,
        // which must match the branch for its row in ConvertValues.
        editChlordiazepoxide = findViewById(R.id.editChlordiazepoxide);
        editChlordiazepoxide.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(1, Double.parseDouble(editChlordiazepoxide.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });

        editClonazepam = findViewById(R.id.editClonazepam);
        editClonazepam.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(2, Double.parseDouble(editClonazepam.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });

        editAlprazolam = findViewById(R.id.editAlprazolam);
        editAlprazolam.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(3, Double.parseDouble(editAlprazolam.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });
        editLorazepam = findViewById(R.id.editLorazepam);
        editLorazepam.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(4, Double.parseDouble(editLorazepam.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });
        editOxazepam = findViewById(R.id.editOxazepam);
        editOxazepam.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(5, Double.parseDouble(editOxazepam.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });
        editTemazepam = findViewById(R.id.editTemazepam);
        editTemazepam.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(6, Double.parseDouble(editTemazepam.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });
        editZaleplon = findViewById(R.id.editZaleplon);
        editZaleplon.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(7, Double.parseDouble(editZaleplon.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });
        editZolpidem = findViewById(R.id.editZolpidem);
        editZolpidem.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(8, Double.parseDouble(editZolpidem.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });
        editZopiclone = findViewById(R.id.editZopiclone);
        editZopiclone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ConvertValues(9, Double.parseDouble(editZopiclone.getText().toString()));
                        handled = true;
                    } catch (NumberFormatException e) {
                    }
                }
                return handled;
            }
        });
        // isFirstRun also saves the current version, so the disclaimer comes up once per install
        // or version change rather than on every launch.
        if (isFirstRun()) {
            showDisclaimer();
        }
    }

    /**
     * number must be 0 to 9, the only values that set a row layout, and doseval is the entered
     * amount in mg. The method fills every field, including the one typed in, with a value rounded
     * to the nearest half.
     */
    public boolean ConvertValues(int number, double doseval) {
        //Highlight the row of the drug that was entered; the multiplier converts its dose to diazepam

        RelativeLayout layout = null;

        // Each multiplier turns 1 mg of the chosen row's drug into mg of diazepam.
        double multiplier = 1.0;
        if (number == 0) {
            layout = findViewById(R.id.layoutDiazepam);
            multiplier = 1;
        }
        if (number == 1) {
            layout = findViewById(R.id.layoutChlordiazepoxide);
            multiplier = 0.4;
        }
        if (number == 2) {
            layout = findViewById(R.id.layoutClonazepam);
            // Example: 0.5 entered here gives 20 × 0.5 = 10 as the diazepam amount.
            multiplier = 20;
        }
        if (number == 3) {
            layout = findViewById(R.id.layoutAlprazolam);
            multiplier = 20;
        }
        if (number == 4) {
            layout = findViewById(R.id.layoutLorazepam);
            multiplier = 10;
        }
        if (number == 5) {
            layout = findViewById(R.id.layoutOxazepam);
            multiplier = 0.5;
        }
        if (number == 6) {
            layout = findViewById(R.id.layoutTemazepam);
            multiplier = 0.5;
        }
        if (number == 7) {
            layout = findViewById(R.id.layoutZaleplon);
            multiplier = 0.5;
        }
        if (number == 8) {
            layout = findViewById(R.id.layoutZolpidem);
            multiplier = 0.5;
        }
        if (number == 9) {
            layout = findViewById(R.id.layoutZopiclone);
            // 0.667 is about 1/1.5, the inverse of the factor used for this row below. Entering
            // 7.5 gives 5.0025, and 1.5 × 5.0025 = 7.50375 rounds back to 7.5.
            multiplier = 0.667;
        }

        // The highlight marks the row the value came from, and it stays until Reset builds a fresh
        // layout.
        layout.setBackgroundColor(getResources().getColor(R.color.colorHighlightbackground));


        // Hiding the keyboard needs the window token of the focused view; with nothing focused,
        // the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // A default DecimalFormat shows up to three fraction digits and groups thousands. Since
        // every value is already a whole or half number, the output looks like "7.5" or "10".
        // Turning off the forced decimal point keeps whole numbers free of a trailing separator.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        String edittextvalue;
        // Example: 10 mg entered in the diazepam row gives 10, which fills the rows below as 10,
        // 25, 0.5, 0.5, 1, 20, 20, 20, 20 and 15.
        double diazepamEquivalent = multiplier * doseval;

        edittextvalue = df.format(roundToHalf(1 * diazepamEquivalent));
        // Text longer than four characters shows "ERR". With grouping, 1000 becomes "1,000", and a
        // half value from 100.5 up, such as "100.5", is also five characters. So large results are
        // refused.
        if (edittextvalue.length() <= 4) {
            editDiazepam.setText(edittextvalue);
        } else editDiazepam.setText("ERR");

        edittextvalue = df.format(roundToHalf(2.5 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editChlordiazepoxide.setText(edittextvalue);
        } else editChlordiazepoxide.setText("ERR");

        // Small results can round to zero. An amount of 2 gives 0.05 × 2 = 0.1, which doubles to
        // 0.2, rounds to 0 and displays "0".
        edittextvalue = df.format(roundToHalf(0.05 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editClonazepam.setText(edittextvalue);
        } else editClonazepam.setText("ERR");

        edittextvalue = df.format(roundToHalf(0.05 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editAlprazolam.setText(edittextvalue);
        } else editAlprazolam.setText("ERR");

        edittextvalue = df.format(roundToHalf(0.1 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editLorazepam.setText(edittextvalue);
        } else editLorazepam.setText("ERR");

        edittextvalue = df.format(roundToHalf(2 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editOxazepam.setText(edittextvalue);
        } else editOxazepam.setText("ERR");

        edittextvalue = df.format(roundToHalf(2 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editTemazepam.setText(edittextvalue);
        } else editTemazepam.setText("ERR");

        edittextvalue = df.format(roundToHalf(2 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editZaleplon.setText(edittextvalue);
        } else editZaleplon.setText("ERR");

        edittextvalue = df.format(roundToHalf(2 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editZolpidem.setText(edittextvalue);
        } else editZolpidem.setText("ERR");

        edittextvalue = df.format(roundToHalf(1.5 * diazepamEquivalent));
        if (edittextvalue.length() <= 4) {
            editZopiclone.setText(edittextvalue);
        } else editZopiclone.setText("ERR");

        // Removing the key listener stops typing, and the setFocusable calls below stop focus and
        // with it any further Done action. After one conversion the screen is therefore read-only
        // until Reset.
        editDiazepam.setKeyListener(null);
        editChlordiazepoxide.setKeyListener(null);
        editClonazepam.setKeyListener(null);
        editAlprazolam.setKeyListener(null);
        editLorazepam.setKeyListener(null);
        editOxazepam.setKeyListener(null);
        editTemazepam.setKeyListener(null);
        editZaleplon.setKeyListener(null);
        editZolpidem.setKeyListener(null);
        editZopiclone.setKeyListener(null);

        editDiazepam.setFocusable(false);
        editChlordiazepoxide.setFocusable(false);
        editClonazepam.setFocusable(false);
        editAlprazolam.setFocusable(false);
        editLorazepam.setFocusable(false);
        editOxazepam.setFocusable(false);
        editTemazepam.setFocusable(false);
        editZaleplon.setFocusable(false);
        editZolpidem.setFocusable(false);
        editZopiclone.setFocusable(false);
        // The result is always true, and the listeners in this class ignore it.
        return true;
    }

    // Rounds to the nearest 0.5
    public static double roundToHalf(double d) {
        return Math.round(d * 2) / 2.0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            showDisclaimer();

            return true;
        }

        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void showDisclaimer() {
        android.support.v4.app.DialogFragment disclaimer = new CustomDialog();
        // The dialog is shown through the support fragment manager with an empty tag.
        disclaimer.show(getSupportFragmentManager(), "");
    }

    /**
     * The app's versionName is compared with the one saved under "ver" in the private "data"
     * preferences. A mismatch, including the first launch when nothing is saved yet, stores the
     * new version and returns true. A match returns false. If the package lookup fails, the method
     * returns true without saving, so the disclaimer shows again on the next launch.
     */
    public boolean isFirstRun() {
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = packageInfo.versionName;
            SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
            String savedVersion = prefs.getString("ver", "");
            if (currentVersion.equals(savedVersion)) {
                return false;
            } else {
                // apply writes to disk in the background, but the new value is readable from the
                // preferences at once.
                prefs.edit().putString("ver", currentVersion).apply();
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }
}
