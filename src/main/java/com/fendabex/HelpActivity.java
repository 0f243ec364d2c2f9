/*
 * Shows help text read line by line from the help.txt asset, joined with the newline string
 * resource, then rendered as HTML in the help TextView; a read failure appends the help error
 * string instead.
 */
package com.fendabex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HelpActivity extends Activity {

    private static final String HELP_FILE = "help.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ColorSchemeHelper.colorHelpActivity(this);
        String helpFileError = getString(R.string.help_file_error);

        // Read in help.txt
        StringBuilder helpText = new StringBuilder();
        String line;
        BufferedReader r = null;
        try {
            // The asset is read with the platform default charset.
            r = new BufferedReader(new InputStreamReader(getAssets().open(HELP_FILE)));
            String newline = getString(R.string.newline);
            while ((line = r.readLine()) != null) {
                helpText.append(line).append(newline);
            }
        } catch (IOException e) {
            // Lines read before the failure stay in the text, followed by the error message.
            helpText.append(helpFileError);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    // A failed close also appends the error message, after whatever text was
                    // already read.
                    helpText.append(helpFileError);
                }
            }
        }

        ((TextView) findViewById(R.id.help_text)).setText(Html.fromHtml(helpText.toString()));
    }

}
