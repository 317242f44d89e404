package com.fenvolia.autopebble.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppAdapter;
import com.fenvolia.autopebble.otherapp.OtherAppControlFactory;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.otherapp.OtherApps;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;

import java.util.UUID;

/**
 * "Manage Other Pebble Apps": lists the stored other watch apps. The menu adds one by name and
 * UUID; tapping a row renames, enables/disables or deletes it. Auto-created apps start disabled
 * and are ignored until enabled here.
 */
public class ActivityOtherApps extends Activity {
	ListView listView;
	OtherApps otherApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectlist);
		listView = (ListView) findViewById(R.id.listView_objects);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAppChoices(otherApps.get(position));
			}
		});
		refresh();
	}

	/**
	 * Reads the apps again from the database and shows them; the adapter sets itself on the list.
	 */
	private void refresh() {
		otherApps = OtherAppDB.getHelper(this).selectAll();
		new OtherAppAdapter(this, otherApps, new OtherAppControlFactory(), listView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_objectlist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.config_add) {
			showNameDialog(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showAppChoices(final OtherApp otherApp) {
		final OtherAppDB db = OtherAppDB.getHelper(this);
		Dialog3Choices.show(this, otherApp.getName(), "UUID: " + otherApp.getId(), "Rename", otherApp.isEnabled() ? "Disable" : "Enable", "Delete", new Runnable() {
			@Override
			public void run() {
				showNameDialog(otherApp);
			}
		}, new Runnable() {
			@Override
			public void run() {
				otherApp.setEnabled(!otherApp.isEnabled());
				db.update(otherApp);
				refresh();
			}
		}, new Runnable() {
			@Override
			public void run() {
				DialogOkCancel.show(ActivityOtherApps.this, "Delete", "Delete " + otherApp.getName() + "?", new Runnable() {
					@Override
					public void run() {
						db.delete(otherApp);
						refresh();
					}
				});
			}
		});
	}

	/**
	 * With an app: asks its new name. Without one: asks name and UUID of a new app, which is added
	 * enabled.
	 */
	private void showNameDialog(final OtherApp otherApp) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText nameText = new EditText(this);
		nameText.setHint("Name");
		layout.addView(nameText);
		final EditText uuidText = new EditText(this);
		uuidText.setHint("UUID");
		if (otherApp != null) {
			nameText.setText(otherApp.getName());
		} else {
			layout.addView(uuidText);
		}
		new AlertDialog.Builder(this)
				.setTitle(otherApp != null ? "Rename App" : "Add App")
				.setView(layout)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameText.getText().toString();
						if (otherApp != null) {
							OtherAppDB.getHelper(ActivityOtherApps.this).update(otherApp.withName(name));
						} else {
							addApp(name, uuidText.getText().toString().trim());
						}
						refresh();
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	private void addApp(String name, String uuidString) {
		UUID uuid;
		try {
			uuid = UUID.fromString(uuidString);
		} catch (IllegalArgumentException e) {
			DialogOk.show(this, "Error", "Not a valid UUID: " + uuidString);
			return;
		}
		// Stored in the same form the receivers look apps up with (UUID.toString).
		OtherApp otherApp = new OtherApp(this).withName(name);
		otherApp.setId(uuid.toString());
		otherApp.setEnabled(true);
		OtherAppDB.getHelper(this).insert(otherApp);
	}

}
