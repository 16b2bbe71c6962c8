/*
 * Shows the titles of R.array.legal_titles in a plain list and opens the page of the tapped entry.
 * The title and file arrays are paired by index, so both resources must list their entries in the
 * same order.
 */
package de.daldazo.servicenative;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The legal documents; each opens its bundled page in InformationWebViewActivity.
 */
public class InformationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String[] mTitles;
    private String[] mFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_list);
        setTitle(R.string.legal_title);
        // Entry i of mTitles names the page at entry i of mFiles; onItemClick relies on this
        // pairing.
        mTitles = getResources().getStringArray(R.array.legal_titles);
        mFiles = getResources().getStringArray(R.array.legal_files);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTitles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, InformationWebViewActivity.class);
        intent.putExtra("title", mTitles[position]);
        intent.putExtra("baseFileName", mFiles[position]);
        // Zero tells InformationWebViewActivity to keep the web view's own background.
        intent.putExtra("background", 0);
        startActivity(intent);
    }
}
