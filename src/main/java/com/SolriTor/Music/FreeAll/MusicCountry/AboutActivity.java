/*
 * Shows an about screen whose text, logo and contact details come from the shared
 * ApiConstants.details object. onCreate binds the views and colours the system bars. When the
 * network is available it runs a LoadSongsTask against ApiConstants.aboutUrl, and on a result of
 * "1" it copies the details into fields, renders them and refreshes the repository. Offline, it
 * renders from the existing details only if the repository reports data ready. loadAboutInfo must
 * run before showAboutInfo, since showAboutInfo reads and trims those fields.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.ui.task.LoadSongsTask;
import app.ui.listener.LoadSongsListener;
import app.ui.util.ApiConstants;
import app.ui.util.CategoryController;
import app.ui.util.PlaylistRepository;

import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AboutActivity extends AppCompatActivity {
    CategoryController systemBarHelper;
    PlaylistRepository repository;
    CircularProgressBar progressBar;
    String appName, logoUrl, description;
    String appVersion, site, company, contact, email, website,footerText;
    LoadSongsTask aboutLoadTask;
    TextView appNameView, emailView, siteView, companyView, contactView, versionView;
    CardView emailCard, websiteCard, companyCard, contactCard;
    WebView webView;
    Toolbar toolbar;
    ImageView logoView;

    /**
     * Copies each about field out of ApiConstants.details; it loads nothing itself, so the details
     * must already be filled, either by the fetch task or earlier.
     */
    private void loadAboutInfo() {
        appName = ApiConstants.details.getAppName();
        logoUrl = ApiConstants.details.getLogoUrl();
        description = ApiConstants.details.getDescription();
        appVersion = ApiConstants.details.getAppVersion();
        company = ApiConstants.details.getCompany();
        contact = ApiConstants.details.getContact();
        email = ApiConstants.details.getEmail();
        site = ApiConstants.details.getSite();
        website = ApiConstants.details.getWebsite();
        footerText = ApiConstants.details.getFooterText();
    }

    /**
     * The listener shows the progress bar before the request and hides it afterwards whatever the
     * outcome. Only a result of exactly "1" renders anything; any other result leaves the layout
     * defaults on screen.
     */
    public void fetchAboutInfo() {
        aboutLoadTask = new LoadSongsTask(new LoadSongsListener() {
            @Override
            public void onStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished(String success) {
                progressBar.setVisibility(View.GONE);
                if (success.equals("1")) {
                    loadAboutInfo();
                    showAboutInfo();
                    // Runs only after a successful load has been rendered, so a failed fetch never
                    // triggers this refresh.
                    repository.refreshData();
                }
            }
        });
        aboutLoadTask.execute(ApiConstants.aboutUrl);
    }

    /**
     * Each optional card (email, site, company, contact) is made visible only when its trimmed
     * text is non-empty; otherwise it keeps its layout visibility. The version keeps its layout
     * text when blank. A blank logo hides the image view; otherwise the URL is plain concatenation
     * of imageBaseUrl and logoUrl, with no separator added.
     */
    public void showAboutInfo() {
        appNameView.setText(appName);
        if (!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
        if (!site.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            siteView.setText(site);
        }
        if (!company.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(company);
        }
        if (!contact.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contact);
        }
        if (!appVersion.trim().isEmpty())
            versionView.setText(appVersion);
        if (logoUrl.trim().isEmpty())
            logoView.setVisibility(View.GONE);
        else {
            Picasso.get().load(ApiConstants.imageBaseUrl + logoUrl).into(logoView);
        }
        // description is inserted into the body unescaped, so any markup it contains renders as
        // HTML; the style forces left-aligned text in the given colour.
        String htmlPageText = "<html><head>" +
                "<style> body{color:#000000cc !important;text-align:left}</style>" +
                "</head><body>" + description + "</body></html>";

        // Fully transparent, so the activity background shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Passing null for both the base URL and the history URL loads the string directly as
        // UTF-8 HTML, with no page for relative links to resolve against.
        webView.loadDataWithBaseURL(null, htmlPageText, "text/html", "utf-8", null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context with ViewPump lets its interceptors take part in every view
        // inflation in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        repository = new PlaylistRepository(this);

        // Initialize system bar helper
        systemBarHelper = new CategoryController(this);
        systemBarHelper.setStatusBarColor(getWindow());
        systemBarHelper.setNavigationBarColor(getWindow());

        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.about_us));
        setSupportActionBar(this.toolbar);
        // The support action bar exists here because setSupportActionBar was called just before,
        // so the up arrow can be enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.pb_about);
        webView = findViewById(R.id.webView);
        appNameView = findViewById(R.id.textView_about_appname);
        emailView = findViewById(R.id.textView_about_email);
        siteView = findViewById(R.id.textView_about_site);
        companyView = findViewById(R.id.textView_about_company);
        contactView = findViewById(R.id.textView_about_contact);
        versionView = findViewById(R.id.textView_about_appversion);
        logoView = findViewById(R.id.imageView_about_logo);
        appNameView.setTypeface(appNameView.getTypeface(), Typeface.BOLD);
        emailCard = findViewById(R.id.ll_email);
        websiteCard = findViewById(R.id.ll_website);
        contactCard = findViewById(R.id.ll_contact);
        companyCard = findViewById(R.id.ll_company);

        repository.isDataReady();
        // Online, the screen always refetches. Offline, it falls back to the current details only
        // when the repository says data is ready; otherwise only the layout defaults show.
        if (systemBarHelper.isNetworkAvailable()) {
            fetchAboutInfo();
        } else if (repository.isDataReady()) {
            loadAboutInfo();
            showAboutInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
