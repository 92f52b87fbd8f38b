/*
 * Shows the shortcut menu list, turns a tapped position into the next screen, and then closes
 * itself. Positions are matched against the MENU_ constants, so their order must follow the string
 * array loaded into the base menu list.
 */
package com.teldavel.smartpalm.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldavel.smartpalm.R;

public class ShortcutMenuActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener {

    /**
     * Each constant is a row index in R.array.short_cut_menu; reordering that array without
     * renumbering these changes which screen a row opens.
     */
    public static final int MENU_CALL = 0;
    public static final int MENU_MMS = 1;
    public static final int MENU_ADD_CONTACT = 2;
    public static final int MENU_ADD_COIN = 3;
    public static final int MENU_QUERY_COIN = 4;
    public static final int MENU_EXCHANGE = 5;
    public static final int MENU_INVENTORY = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addMenuData(getResources().getStringArray(R.array.short_cut_menu));

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        switch (pos) {
            case MENU_CALL:
            case MENU_MMS:
            case MENU_ADD_COIN:
            // These four actions share one contact picker and pass the tapped position as
            // menu_index for it to branch on.
            case MENU_EXCHANGE: {
                Intent selectIntent = new Intent(this, SelectContactsActivity.class);
                selectIntent.putExtra("menu_index", pos);
                startActivity(selectIntent);
            }
            break;
            case MENU_ADD_CONTACT: {
                Intent intent = new Intent(this, AddMemberActivity.class);
                startActivity(intent);
            }
            break;
            case MENU_QUERY_COIN: {
                Intent queryCoinIntent = new Intent(this, QueryCoinActivity.class);
                startActivity(queryCoinIntent);
            }
            break;
            case MENU_INVENTORY:
                // Opens nothing itself; RESULT_OK lets the launching screen handle inventory after
                // this menu closes.
                setResult(RESULT_OK);
                break;
            default:
                break;
        }
        // Runs for every position, unknown ones included, so the menu is dismissed after any tap.
        finish();
    }
}
