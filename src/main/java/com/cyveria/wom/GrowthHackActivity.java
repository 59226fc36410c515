/*
 * Shows one growth hack's campaign. onCreate reads the type from the intent, wires the buttons and
 * share grid, and registers with CyveriaAPI, which later calls onCampaignReady with the details or
 * null. onCampaignReady fills the offer, colours, image and link, and hands the top actions to
 * showTargets. campaign and link are set only there, so the show-more and copy buttons use what it
 * last left. reload re-initialises the SDK and registers again, which brings a fresh
 * onCampaignReady.
 */
package com.cyveria.wom;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveria.R;
import com.cyveria.android.AVEnums;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.CyveriaAPI;

import java.util.List;

/**
 * The word-of-mouth screen: the campaign's offer, the user's share link with a copy action and the
 * apps to share it with. It asks the SDK for the campaign (CyveriaAPI.setGrowthhackHandler) and
 * says so when there is none, with a reload.
 */
public class GrowthHackActivity extends Activity implements CyveriaAPI.CampaignReadyListner {
    /**
     * This is the key of the intent extra, and its value is a GH constant's name().
     */
    public static final String EXTRA_GROWTH_HACK = "cyveria_growthhack";

    private AVEnums.GH growthHack;
    private CampaignDetails campaign;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyveria_wom_growthhackscreen);
        // valueOf throws for a missing extra or a name no GH constant has, so the activity must be
        // started with a GH name, as CyveriaUI does.
        growthHack = AVEnums.GH.valueOf(getIntent().getStringExtra(EXTRA_GROWTH_HACK));
        findViewById(R.id.cyveria_settings_reload).setOnClickListener(view -> reload());
        findViewById(R.id.cyveria_share_link).setOnClickListener(view -> copyLink());
        // Reads campaign only when tapped, so this relies on onCampaignReady having delivered
        // details first. showTargets then lists every action.
        findViewById(R.id.cyveria_show_more).setOnClickListener(view -> showTargets(campaign.AllSocialActions));
        ((GridView) findViewById(R.id.cyveria_gridView)).setOnItemClickListener((grid, view, position, id) -> {
            Items app = (Items) grid.getItemAtPosition(position);
            // Each grid item carries a package and an activity name, so that exact activity is the
            // one opened.
            CyveriaAPI.startActvity(app.packagename, new ComponentName(app.packagename, app.activityName), this);
        });
        // Passes this activity both as the context and as the listener that receives
        // onCampaignReady.
        CyveriaAPI.setGrowthhackHandler(this, growthHack, this);
    }

    @Override
    public void onCampaignReady(CampaignDetails details) {
        campaign = details;
        ViewGroup screen = findViewById(R.id.cyveria_wom_bg);
        // Toggles every direct child. The no-network text and the reload button show exactly when
        // details is null, and every other child exactly when it is not.
        for (int i = 0; i < screen.getChildCount(); i++) {
            int id = screen.getChildAt(i).getId();
            boolean noNetworkView = id == R.id.cyveria_no_network || id == R.id.cyveria_settings_reload;
            screen.getChildAt(i).setVisibility(noNetworkView == (details == null) ? View.VISIBLE : View.GONE);
        }
        if (details == null) return;

        // color() falls back whenever the string is null or unparseable, so a campaign without
        // colours still renders.
        screen.setBackgroundColor(color(details.CampaignBGColor, Color.WHITE));
        // The image CampaignParser stored in CyveriaAPI is preferred over the one inside these
        // details.
        Bitmap image = CyveriaAPI.WOM_CampaignImage != null ? CyveriaAPI.WOM_CampaignImage : details.CampaignImage;
        ((ImageView) findViewById(R.id.cyveria_campaignimage)).setImageBitmap(image);
        TextView title = findViewById(R.id.cyveria_title);
        title.setText(details.OfferTitle);
        title.setTextColor(color(details.OfferTitleColor, Color.BLACK));
        TextView description = findViewById(R.id.cyveria_desc);
        description.setText(details.OfferDescription);
        description.setTextColor(color(details.OfferDescriptionColor, Color.DKGRAY));
        // The link that ShareHelper puts in the shared message.
        link = details.ShareUrl + (TextUtils.isEmpty(details.UserCustomLink) ? "" : "/" + details.UserCustomLink);
        ((TextView) findViewById(R.id.cyveria_custom_share_link)).setText(link);
        TextView noApps = findViewById(R.id.cyveria_no_social_installed);
        noApps.setText(details.NoSocialActionsMessage);
        // The message text is set even when the view is hidden; only the visibility follows
        // NoSocialActionsFound.
        noApps.setVisibility(details.NoSocialActionsFound ? View.VISIBLE : View.GONE);
        // The first view lists TopSocialActions; show more switches the grid to AllSocialActions.
        showTargets(details.TopSocialActions);
    }

    private static int color(String value, int fallback) {
        try {
            // parseColor accepts #RRGGBB, #AARRGGBB and a few colour names. Anything else, or
            // null, throws a RuntimeException that becomes the fallback.
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Each call installs a new adapter rather than changing the list inside the existing one.
     */
    private void showTargets(List<Items> apps) {
        ((GridView) findViewById(R.id.cyveria_gridView)).setAdapter(new ArrayAdapter<Items>(this, R.layout.cyveria_rows_grid, apps) {
            @Override
            public View getView(int position, View cell, ViewGroup parent) {
                // Reuses the recycled cell when the grid offers one, and inflates a cell only when
                // it does not.
                if (cell == null) cell = getLayoutInflater().inflate(R.layout.cyveria_rows_grid, parent, false);
                Items app = getItem(position);
                ((ImageView) cell.findViewById(R.id.cyveria_image)).setImageDrawable(app.icon);
                TextView name = cell.findViewById(R.id.cyveria_text);
                name.setText(app.appname);
                name.setTextColor(app.textColor);
                return cell;
            }
        });
        // Show more stays visible while fewer apps are listed than the campaign has. After
        // AllSocialActions is shown the sizes are equal, so it hides.
        findViewById(R.id.cyveria_show_more).setVisibility(apps.size() < campaign.AllSocialActions.size() ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the link built in onCampaignReady: ShareUrl, plus "/" and UserCustomLink when that is
     * set. The link is both the clip's label and its text, and CyveriaAPI is told only after the
     * clip is set.
     */
    private void copyLink() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(link, link));
        CyveriaAPI.copiedToClipBoard(this);
    }

    /**
     * Fetches the campaigns again, then asks for the campaign once that request has answered: the
     * SDK's requests and this empty task run in turn on AsyncTask's serial executor.
     */
    private void reload() {
        CyveriaAPI.init(this);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                // Registers again with the same type, so onCampaignReady runs anew and can hide
                // the no-network views.
                CyveriaAPI.setGrowthhackHandler(GrowthHackActivity.this, growthHack, GrowthHackActivity.this);
            }
        }.execute();
    }
}
