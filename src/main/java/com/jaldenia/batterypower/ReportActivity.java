/*
 * Reads the typed report when Send is tapped and rejects blank input with a toast. Otherwise it
 * starts a SENDTO mail intent whose subject is the app name plus " feedback" and whose body is the
 * trimmed report.
 */
package com.jaldenia.batterypower;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Takes a problem report or feedback and hands it to a mail app.
 */
public class ReportActivity extends SimpleScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_report, R.string.title_activity_report);

        // Final so the click listener can use it; the text itself is read at tap time, not here.
        final EditText reportText = (EditText) findViewById(R.id.editReport);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a report of only spaces or newlines counts as empty and
                // never reaches the mail intent.
                String report = reportText.getText().toString().trim();
                if (report.isEmpty()) {
                    Toast.makeText(ReportActivity.this, getString(R.string.report_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // mailto: with no address lets the user choose the recipient in the mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
                intent.putExtra(Intent.EXTRA_TEXT, report);
                // Without any mail app, startActivity throws ActivityNotFoundException. That is
                // only logged, and the typed text stays in the field.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception", e + "");
                }
            }
        });
    }
}
