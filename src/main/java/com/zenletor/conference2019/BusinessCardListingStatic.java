/*
 * Reads every stored contact from the user's own database and shows each as "first last" in a
 * plain list. Tapping a row starts BusinessCardStatic with that contact's numeric id. The database
 * is opened, queried and closed before the list is built, so the list is a snapshot taken when the
 * screen is created.
 */
package com.zenletor.conference2019;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/*
 * The stored contacts by name; one opens BusinessCardStatic
 */
public class BusinessCardListingStatic extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("releaseInfo", 0);
		DataBaseHelperChecklist db = new DataBaseHelperChecklist(this, settings.getString("dataPath", ""));
		db.openDataBase();
		final String[][] contacts = db.getAllContacts();
		db.close();

		String[] names = new String[contacts.length];
		for (int i = 0; i < contacts.length; i++)
			names[i] = contacts[i][1] + " " + contacts[i][2];
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(BusinessCardListingStatic.this, BusinessCardStatic.class);
				// The adapter keeps the rows' order, so a position indexes contacts directly. The
				// id column arrives as text and is parsed back to an int, which throws
				// NumberFormatException on a non-numeric value.
				i.putExtra("contactID", Integer.parseInt(contacts[position][0]));
				startActivity(i);
			}
		});
		setContentView(list);
	}
}
