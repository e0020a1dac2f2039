/*
 * Previews a file passed in as the intent's data URI and imports it once the user confirms.
 * onCreate reads the URI as UTF-8 text and parses it as a JSON SyncResponse. It then lists the
 * parsed entries and shows a status message. Any read or parse failure becomes a failed
 * ParsingResult carrying an explanatory message, not an exception. The confirm menu action relies
 * on the result stored by onCreate: it checks the data, converts it to calendar days, writes them
 * through the model registry and closes the screen.
 */
package com.evvazo.pearl.ui.activities;

import app.timeline.ImportAdapter;

import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.chart.CalendarDateInfo;
import app.chart.ModelProvider;
import logging.CrashlyticsLogger;
import app.model.AppSettings;
import app.model.JsonSupport;
import app.model.SyncResponse;
import app.tooltip.InfoDialog;
import app.ui.ToolbarActivity;

import com.evvazo.pearl.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;

public final class ImportConfirmationActivity extends ToolbarActivity {
    public static final Companion companion = new Companion();
    private ImportAdapter adapter;
    private RecyclerView recyclerView;
    private ParsingResult result;
    private TextView messageView;

    public ImportConfirmationActivity() {
        super(R.layout.activity_import_confirmation);
    }

    /**
     * Returns the string resource id of the reason the import cannot proceed, or 0 when it may.
     * Null data is checked first, so a failed parse reports "no data" even when the wizard is also
     * unfinished.
     */
    private final int validateData(SyncResponse syncResponse) {
        if (syncResponse == null) {
            return R.string.import_failure_confirm_no_data;
        }
        if (!AppSettings.Companion.getInstance(this).isWizardCompleted()) {
            return R.string.import_failure_confirm_not_completed_wizard;
        }
        return 0;
    }

    private final void confirmImport() {
        ParsingResult parsingResult = this.result;
        SyncResponse data = parsingResult.getData();
        int messageId = validateData(data);
        if (messageId != 0) {
            // The reason is shown in a dialog and the activity stays open, so the user can still
            // go back without importing.
            InfoDialog.Companion.showInfoFromActivity$default(InfoDialog.Companion, this, R.string.app_name, messageId, null, 0, 0, 56, null);
        } else if (data != null) {
            List<CalendarDateInfo> days = CalendarDateInfo.instance.apply(data);
            // Each day is written, replacing a stored entry of that day; the model is rebuilt once.
            ModelProvider.registry.getOrCreate(this).applyEntries(days);
            data.getMetadata();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launch without a data URI has nothing to import, so the screen closes before any view
        // is set up.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }
        Uri data = intent.getData();
        ParsingResult parsingResult = companion.parse(this, data);
        this.result = parsingResult;
        SyncResponse parsedData = parsingResult.getData();
        // After a failed parse the data is null; an empty list is used instead, so the adapter is
        // still built and only the failure message is visible.
        List<SyncResponse.Entry> entries = parsedData == null ? null : parsedData.getData();
        if (entries == null) {
            entries = CollectionsKt.emptyList();
        }
        SyncResponse parsedData2 = this.result.getData();
        if (parsedData2 != null) {
            parsedData2.getMetadata();
        }
        this.adapter = new ImportAdapter(entries, null);
        View messageView = findViewById(R.id.txtMessage);
        this.messageView = (TextView) messageView;
        View listView = findViewById(R.id.recyclerList);
        RecyclerView recyclerView = (RecyclerView) listView;
        this.recyclerView = recyclerView;
        Context context = recyclerView.getContext();
        // 1 is DividerItemDecoration.VERTICAL, matching the vertical LinearLayoutManager set
        // below.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        Context context2 = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context2));
        recyclerView.setAdapter(this.adapter);
        // Holds either the success header with the entry count or the failure text built by parse.
        this.messageView.setText(this.result.getMessage());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.import_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without importing, the confirm action imports, and any other item
        // goes to the superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId != R.id.action_confirm) {
            return super.onOptionsItemSelected(item);
        } else {
            confirmImport();
        }
        return true;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The name is resolved first so that every message, including failure messages, can show
         * it. Any Throwable raised while opening or reading, such as a missing file or a denied
         * permission, is logged. It then becomes a failed result with the exception's message
         * appended.
         */
        private final ParsingResult parse(Context context, Uri uri) {
            String name = resolveFileName(context, uri);
            try {
                ContentResolver contentResolver = context.getContentResolver();
                InputStream stream = contentResolver == null ? null : contentResolver.openInputStream(uri);
                String content;
                // try-with-resources skips null resources when closing, so a missing resolver or
                // stream leaves content null and leads to the empty-content message.
                try (InputStream inputStream = stream;
                     InputStreamReader reader = inputStream == null ? null : new InputStreamReader(inputStream, Charsets.UTF_8)) {
                    // readText loads the whole file into one string in memory.
                    content = reader == null ? null : TextStreamsKt.readText(reader);
                }
                if (content != null) {
                    return parseContent(uri, name, content, context);
                }
                String message = context.getString(R.string.import_failure_content_empty, name);
                return new ParsingResult(uri, name, false, message, null);
            } catch (Throwable error) {
                CrashlyticsLogger.Companion.logError("ImportConfirmationActivity", "Unable to read content", error);
                String message = context.getString(R.string.import_failure_content_unable_to_access, name) + "\n\n"
                        + error.getMessage();
                return new ParsingResult(uri, name, false, message, null);
            }
        }

        /**
         * For content URIs, asks the provider for the display-name column; any failure there is
         * logged and the code falls back to the URI path. The fallback keeps the text after the
         * last '/' of the last path segment, so a segment that decodes to "docs/backup.json"
         * yields "backup.json". It returns an empty string when the URI has no path.
         */
        private final String resolveFileName(Context context, Uri uri) {
            if (Objects.equals(uri.getScheme(), "content")) {
                try {
                    String name = null;
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor cursorQuery = contentResolver == null ? null
                            : contentResolver.query(uri, new String[]{"_display_name"}, null, null, null);
                    if (cursorQuery != null) {
                        try (Cursor cursor = cursorQuery) {
                            // If the cursor has no row or no such column, the read below throws
                            // and the catch falls back to the path.
                            cursor.moveToFirst();
                            name = cursor.getString(cursor.getColumnIndex("_display_name"));
                        }
                    }
                    if (name != null) {
                        return name;
                    }
                } catch (Throwable error) {
                    CrashlyticsLogger.Companion.logError("ImportConfirmationActivity", "Unable to read name of an attachment", error);
                }
            }
            String path = uri.getLastPathSegment();
            int slashIndex = path == null ? -1 : path.lastIndexOf('/');
            if (slashIndex >= 0 && path != null) {
                return path.substring(slashIndex + 1);
            }
            return path == null ? "" : path;
        }

        private final ParsingResult parseContent(Uri uri, String fileName, String content, Context context) {
            try {
                // On success, the header message shows the file name and the number of parsed
                // entries; a file with 12 entries reports 12.
                SyncResponse syncResponse = JsonSupport.Parser.parseDefault(JsonSupport.parser, content, false, 2, null);
                String message = context.getString(R.string.import_header_loaded_data_with_success, fileName, Integer.valueOf(syncResponse.getData().size()));
                return new ParsingResult(uri, fileName, true, message, syncResponse);
            } catch (Throwable error) {
                CrashlyticsLogger.Companion.logError("ImportConfirmationActivity", "Invalid content format", error);
                // At most the first 300 characters of the raw text are appended, always followed
                // by "...". A 120-character file is shown in full plus "...".
                String preview = content.substring(0, Math.min(content.length(), 300));
                return new ParsingResult(uri, fileName, false, context.getString(R.string.import_failure_content_unable_to_parse, fileName) + "\n\n" + error.getMessage() + "\n\n" + preview + "...", null);
            }
        }
    }

    /**
     * Immutable outcome of one import attempt. In every construction here, success is true exactly
     * when data is non-null. Equality and hashing compare all five fields.
     */
    private static final class ParsingResult {
        private final Uri uri;
        private final String fileName;
        private final boolean success;
        private final String message;
        private final SyncResponse data;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ParsingResult)) {
                return false;
            }
            ParsingResult parsingResult = (ParsingResult) obj;
            return Objects.equals(this.uri, parsingResult.uri) && Objects.equals(this.fileName, parsingResult.fileName) && this.success == parsingResult.success && Objects.equals(this.message, parsingResult.message) && Objects.equals(this.data, parsingResult.data);
        }

        @Override
        public int hashCode() {
            // uri, fileName and message are hashed without null checks; every construction in this
            // class passes non-null values for them.
            int hash = (this.uri.hashCode() * 31 + this.fileName.hashCode()) * 31;
            int successHash = this.success ? 1 : 0;
            int hash2 = ((hash + successHash) * 31 + this.message.hashCode()) * 31;
            SyncResponse syncResponse = this.data;
            return hash2 + (syncResponse == null ? 0 : syncResponse.hashCode());
        }

        @Override
        public String toString() {
            return "ParsingResult(uri=" + this.uri + ", fileName=" + this.fileName + ", success=" + this.success + ", message=" + this.message + ", data=" + this.data + ")";
        }

        public ParsingResult(Uri uri, String fileName, boolean success, String message, SyncResponse syncResponse) {
            this.uri = uri;
            this.fileName = fileName;
            this.success = success;
            this.message = message;
            this.data = syncResponse;
        }

        public final String getMessage() {
            return this.message;
        }

        public final SyncResponse getData() {
            return this.data;
        }
    }
}
